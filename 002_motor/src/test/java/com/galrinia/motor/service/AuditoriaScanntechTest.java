/*
 * Runs the audit screen's services against the PDV database and the local Scanntech server. It
 * sends sales with the ticket task, classifies them, reprocesses a rejected one, writes three PDF
 * reports and prunes old local send logs. It also checks that remapping a payment type updates
 * both the type and the stored payments, and that the master password needs the configured secret
 * as well as the clock.
 */
package com.galrinia.motor.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.ContextoScanntechTeste;
import com.galrinia.motor.config.db.BancoLocal;
import com.galrinia.motor.model.dto.AuditoriaVenda;
import com.galrinia.motor.relatorio.RelatorioScanntechService;
import com.galrinia.motor.task.scanntech.ScannTechTicketTask;
import com.galrinia.motor.util.Encryption;
import com.galrinia.motor.util.SenhaUtils;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Tela de auditoria: consulta, reprocessamento, relatórios PDF, e a limpeza do histórico local. */
class AuditoriaScanntechTest extends ContextoScanntechTeste {

    @Autowired ScannTechTicketTask ticketTask;
    @Autowired ScanntechAuditoriaService auditoriaService;
    @Autowired ScanntechReprocessamentoService reprocessamentoService;
    @Autowired ScanntechItensService itensService;
    @Autowired RelatorioScanntechService relatorioService;
    @Autowired ScanntechEnvioLogService envioLogService;
    @Autowired BancoLocal bancoLocal;

    @Test
    void consultaReprocessaEGeraRelatorios() throws Exception {
        LocalDate dia = LocalDate.now().minusDays(2);
        // Sale 11 has payment code 9, while sale 12 has no payment row. After consultar sends
        // them, the first is expected to be accepted and the second rejected.
        venda(11, 5, dia + " 09:00", "FECHADA", "15.00", 9L);
        venda(12, 5, dia + " 09:30", "FECHADA", "8.00", null);
        ticketTask.consultar();

        Map<Long, AuditoriaVenda> auditoria = auditoriaService.auditar(dia, dia).stream()
                .collect(Collectors.toMap(AuditoriaVenda::getId, Function.identity()));
        assertEquals(AuditoriaVenda.Situacao.ENVIADA, auditoria.get(11L).getSituacao());
        assertEquals(AuditoriaVenda.Situacao.REJEITADA, auditoria.get(12L).getSituacao());

        // Reprocessing the rejected sale in SELECIONADAS mode clears its scanntech_erro_400 flag.
        // The run is recorded with that mode as the most recent.
        reprocessamentoService.reprocessarVendas(List.of(12L), false, false, "SELECIONADAS", dia, dia);
        assertFalse(pdv.queryForObject("SELECT scanntech_erro_400 FROM venda WHERE id = 12", Boolean.class));
        assertEquals("SELECIONADAS", reprocessamentoService.ultimos().get(0).getModo());

        File pdf = relatorioService.gerarConciliacao(dia, dia, true, new File("conciliacao.pdf"));
        File comprovante = relatorioService.gerarComprovanteVenda(auditoria.get(11L), new File("comprovante.pdf"));
        // Two sales each have one item, so the items query for the day returns two rows.
        assertEquals(2, itensService.itens(dia, dia, "", false).size());
        File itens = relatorioService.gerarRelatorioItens(dia, dia, "", false, null, new File("itens.pdf"));
        for (File f : List.of(pdf, comprovante, itens)) {
            // new String over the first five bytes requires each file to have at least five bytes.
            // A valid PDF starts with "%PDF".
            assertTrue(new String(Files.readAllBytes(f.toPath()), 0, 5).startsWith("%PDF"), f.getName());
        }

        // histórico local além da retenção (180 dias) é apagado
        bancoLocal.jdbc().update("UPDATE envio_log SET data_hora = ? WHERE id_venda = 11", LocalDateTime.now().minusDays(200));
        envioLogService.limparHistoricoAntigo();
        assertTrue(envioLogService.historicoDaVenda(11L).isEmpty());
        assertFalse(envioLogService.historicoDaVenda(12L).isEmpty());
    }

    @Test
    void reprocessarTudoNaoAceitoAplicaOCodigoEscolhido() {
        LocalDate dia = LocalDate.now().minusDays(1);
        // Payment type 1 starts with Scanntech code 99, and the sale's payment copies that code.
        pdv.update("INSERT INTO tipo_pagamento (id, nome, scanntech_idpagamento) VALUES (1, 'PIX', 99)");
        venda(21, 6, dia + " 10:00", "FECHADA", "5.00", 99L);

        // Maps type 1 to code 13. Both the type's code and the code stored on sale 21's payment
        // must change.
        reprocessamentoService.reprocessarTudoNaoAceito(Map.of(1L, 13L), Map.of(1L, "PIX"), dia, dia);

        assertEquals(13L, pdv.queryForObject("SELECT scanntech_idpagamento FROM tipo_pagamento WHERE id = 1", Long.class));
        assertEquals(13L, pdv.queryForObject("SELECT scanntech_idpagamento FROM venda_pagamento WHERE idvenda = 21", Long.class));
    }

    @Test
    void senhaMasterPedeOSegredoDoConfigAlemDoRelogio() throws Exception {
        // Builds the clock part in day, month, year and hour form. If the hour turns during the
        // test, the expected text no longer matches.
        String relogio = LocalDateTime.now().format(DateTimeFormatter.ofPattern("ddMMyyyyHH"));
        assertFalse(senhaMaster(relogio), "só a data e a hora não bastam");
        Path config = Path.of("config.properties");
        String original = Files.readString(config);
        // Appends an encrypted master secret. The finally block restores the file so other tests
        // read the original config.
        Files.writeString(config, original + "senha.master=" + Encryption.encrypt("segredo") + "\n");
        try {
            assertTrue(senhaMaster("segredo" + relogio));
        } finally {
            Files.writeString(config, original);
        }
    }

    /** Responde com o texto dado ao pedido da senha master e devolve se ela vale. */
    private static boolean senhaMaster(String resposta) throws Exception {
        // The check opens a modal input dialog, so it runs on another thread while this one
        // answers the dialog.
        CompletableFuture<Boolean> valida = CompletableFuture.supplyAsync(SenhaUtils::isSenhaMasterValida);
        // Polls up to 100 times, 100 ms apart, which is about ten seconds. On the Swing thread it
        // finds the visible JDialog whose first component is a JOptionPane and fills in the answer
        // with OK.
        for (int i = 0; i < 100 && !valida.isDone(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                        JOptionPane pedido = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                        pedido.setInputValue(resposta);
                        pedido.setValue(JOptionPane.OK_OPTION);
                    }
                }
            });
        }
        // Waits at most one more second. If the dialog was never answered, this fails with a
        // TimeoutException instead of hanging.
        return valida.get(1, TimeUnit.SECONDS);
    }
}
