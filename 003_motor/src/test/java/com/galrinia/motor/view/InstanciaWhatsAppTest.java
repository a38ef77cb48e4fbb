/*
 * Tests the WhatsApp tab against the instance server the context provides. It covers the manager's
 * calls for state, creation, QR code, listing, logout and deletion. It also covers the wizard
 * dialog, which either adopts an existing instance matching the typed number or creates a new one.
 * The wizard is driven on the Swing event thread through assistente. That helper fills in the
 * number, clicks Continue and keeps clicking the chosen result button until the dialog reports the
 * adopted instance through its callback.
 */
package com.galrinia.motor.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.ContextoMensageriaTeste;
import com.galrinia.motor.integracao.EvolutionApiManager;
import com.galrinia.motor.integracao.dto.retorno.ConnectQrResponse;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import standin.EvolutionStandIn;

/** Aba WhatsApp: status, QR Code, criação, exclusão e saída da instância, e o assistente que acha a instância pelo número. */
class InstanciaWhatsAppTest extends ContextoMensageriaTeste {

    @Autowired EvolutionApiManager api;

    @Test
    void operacoesDaInstanciaNaApi() throws Exception {
        assertTrue(api.verificarEstado("loja").isConnected());
        assertEquals("loja", api.verificarEstado("loja").getInstance().getInstanceName());

        // A new instance starts disconnected until its QR code is scanned, which the next assert
        // checks.
        assertNotNull(api.criarInstancia("66666_SOFTZAP_ABCDE"));
        assertFalse(api.verificarEstado("66666_SOFTZAP_ABCDE").isConnected(), "nova instância espera o QR Code");
        ConnectQrResponse qr = api.obterQrCode("66666_SOFTZAP_ABCDE");
        // The QR code arrives as a data URI, and its prefix up to the comma is stripped before
        // decoding. ImageIO returning non-null proves the bytes form a readable image.
        byte[] png = Base64.getDecoder().decode(qr.getBase64().replaceAll("^data:image/[^;]+;base64,", ""));
        assertNotNull(ImageIO.read(new ByteArrayInputStream(png)), "o QR Code é uma imagem");
        // Two instances: the existing "loja" and the one just created.
        assertEquals(2, api.listarInstancias().size());

        assertTrue(api.deslogar("loja"));
        assertFalse(api.verificarEstado("loja").isConnected());
        assertTrue(api.deletar("66666_SOFTZAP_ABCDE"));
        assertEquals(1, api.listarInstancias().size());
    }

    @Test
    void assistenteAdotaInstanciaPeloNumeroOuCriaUmaNova() throws Exception {
        // número digitado com DDD e sem o 55: acha a instância "loja" pelo número do dono
        assertEquals("loja|open", assistente("(11) 97777-6666", "Adotar esta instancia"));
        // poucos dígitos não bastam para achar o dono
        assertTrue(assistente("66", "Criar nova instancia").startsWith("66_SOFTZAP_"));

        // The expected name begins with 81234, the last five digits of the typed number. The new
        // instance starts DESCONECTADA and must be added to the server's instance map.
        String nova = assistente("21 98888-1234", "Criar nova instancia");
        assertTrue(nova.startsWith("81234_SOFTZAP_") && nova.endsWith("|DESCONECTADA"), nova);
        assertTrue(WHATSAPP.getInstancias().containsKey(nova.substring(0, nova.indexOf('|'))));
    }

    @Test
    void servidorSemInstanciaDesteProgramaOfereceCriarUma() throws Exception {
        // Leaves only an instance this program did not create, so the wizard has none to adopt and
        // must offer to create one.
        WHATSAPP.getInstancias().clear();
        WHATSAPP.getInstancias().put("outra", new EvolutionStandIn.Instancia("outra", "token-outra"));

        assertEquals(1, api.listarInstancias().size(), "a chave global lista todas");
        String nova = assistente("21 98888-1234", "Criar nova instancia");
        assertTrue(nova.endsWith("|DESCONECTADA"), nova);
    }

    /** Digita o número no assistente, continua e clica no botão do resultado; devolve "nome|status" adotado. */
    private String assistente(String numero, String botao) throws Exception {
        // The dialog's callback completes this with "name|status"; the polling loop below stops
        // once it is done.
        CompletableFuture<String> adotada = new CompletableFuture<>();
        // A one-slot array lets the lambda that runs on the event thread hand the dialog back to
        // this thread.
        InstanciaWizardDialog[] dialogo = new InstanciaWizardDialog[1];
        // The dialog is built and driven on the event thread, as Swing requires, and invokeAndWait
        // blocks until that is done.
        SwingUtilities.invokeAndWait(() -> {
            dialogo[0] = new InstanciaWizardDialog(null, api, (nome, status) -> adotada.complete(nome + "|" + status));
            ((JTextField) achar(dialogo[0].getContentPane(), JTextField.class, null)).setText(numero);
            ((AbstractButton) achar(dialogo[0].getContentPane(), AbstractButton.class, "Continuar")).doClick();
        });
        // Polls up to 100 times, 100 ms apart, about ten seconds in all. It clicks the result
        // button once the wizard shows it, which may happen only after the lookup finishes.
        for (int i = 0; i < 100 && !adotada.isDone(); i++) {
            SwingUtilities.invokeAndWait(() -> {
                Component b = achar(dialogo[0].getContentPane(), AbstractButton.class, botao);
                if (b != null) ((AbstractButton) b).doClick();
            });
            Thread.sleep(100);
        }
        // The dialog is disposed before waiting, so the window closes even if nothing was adopted;
        // in that case get throws after one second.
        SwingUtilities.invokeAndWait(dialogo[0]::dispose);
        return adotada.get(1, TimeUnit.SECONDS);
    }

    /**
     * Depth-first search for the first component of the given type, optionally matching the given
     * button text, returning null when nothing matches. A non-null text needs a button type,
     * because the component is cast to AbstractButton.
     */
    private static Component achar(Container raiz, Class<?> tipo, String texto) {
        for (Component c : raiz.getComponents()) {
            if (tipo.isInstance(c) && (texto == null || texto.equals(((AbstractButton) c).getText()))) return c;
            if (c instanceof Container) {
                Component dentro = achar((Container) c, tipo, texto);
                if (dentro != null) return dentro;
            }
        }
        return null;
    }
}
