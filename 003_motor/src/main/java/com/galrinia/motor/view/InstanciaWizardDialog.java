/*
 * Guides the user through a modal, undecorated five-step wizard that finds or creates a WhatsApp
 * instance for a typed phone number. goTo sets the shared step field, rebuilds the Swing children
 * of one canvas and restarts the fade. Canvas2D.paintComponent then draws that step's graphics
 * from the same state fields. Searching and creating run on SwingWorkers whose done methods, on
 * the event thread, store the outcome in encontrou, instNome and instStatus and then advance the
 * step. The OnAdotada callback is how the chosen or created instance leaves the dialog: either
 * when a match is adopted or right after a successful creation.
 */
package com.galrinia.motor.view;

import com.galrinia.motor.integracao.EvolutionApiManager;
import com.galrinia.motor.integracao.dto.retorno.FetchInstanceResponse;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.List;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard de configuração de instância WhatsApp.
 *
 * Fluxo:
 *   NUM → SEARCH → RESULT → [CREATE] → DONE
 */
public class InstanciaWizardDialog extends JDialog {

    private static final Logger log = LoggerFactory.getLogger(InstanciaWizardDialog.class);

    // ── Paleta ────────────────────────────────────────────────────────────
    private static final Color C_BG      = new Color(13,  13,  21);
    private static final Color C_SURFACE = new Color(24,  24,  36);
    private static final Color C_ACCENT  = new Color(37,  211, 102);  // #25D366
    private static final Color C_ACCENT2 = new Color(0,   160, 128);
    private static final Color C_TEXT    = new Color(232, 232, 242);
    private static final Color C_SUBTLE  = new Color(115, 115, 140);
    private static final Color C_FIELD   = new Color(26,  26,  40);
    private static final Color C_WARN    = new Color(255, 188, 0);

    // ── Estado ────────────────────────────────────────────────────────────
    private int     step    = 0;
    /**
     * Raw typed number, kept across steps so that returning to step 0 refills the field, and so
     * the search and the labels can reuse it.
     */
    private String  numero  = "";
    /**
     * Set by the search: the found instance's name, a generated name when nothing matched, or
     * empty after a search error. criarAsync creates an instance with exactly this name.
     */
    private String  instNome = "";
    private String  instStatus = "";
    /**
     * Chooses between the adopt layout and the create layout on step 2, in both buildResult and
     * paintResult.
     */
    private boolean encontrou = false;

    private final EvolutionApiManager api;
    /**
     * Called on the event thread with a name and a status: from the adopt button with the found
     * status, or after creation with the fixed status DESCONECTADA. It may be null.
     */
    private final OnAdotada           onAdotada;

    /**
     * Holds the single step animation, either the spinner or the checkmark. goTo and dispose stop
     * it through stopAnim, so a previous step's timer never keeps running after its reference is
     * replaced.
     */
    private Timer   animTimer;
    /**
     * Spinner angle in radians, only ever increased; paintSpinner converts it to degrees.
     */
    private float   spin  = 0;
    /**
     * Checkmark drawing progress from 0 to 1, reset to 0 on every step change.
     */
    private float   check = 0;
    /**
     * Alpha of the step content from 0 to 1, reset on every step change and raised by startFade.
     */
    private float   fade  = 0;

    private final Canvas2D  canvas = new Canvas2D();
    private       JTextField numField;

    // ── Interface callback ────────────────────────────────────────────────
    @FunctionalInterface
    public interface OnAdotada { void exec(String nome, String status); }

    // ── Construtor ────────────────────────────────────────────────────────

    public InstanciaWizardDialog(Window owner, EvolutionApiManager api, OnAdotada cb) {
        super(owner, ModalityType.APPLICATION_MODAL);
        this.api       = api;
        this.onAdotada = cb;
        setUndecorated(true);
        setSize(440, 560);
        setLocationRelativeTo(owner);
        setResizable(false);
        setContentPane(canvas);
        // Without decorations there is no title bar, so the canvas itself handles window dragging.
        makeDraggable();
        // Builds the number panel at once, so the dialog always has a step before it is shown.
        goTo(0);
    }

    // ── Navegação ─────────────────────────────────────────────────────────

    private void goTo(int s) {
        // Stops the previous step's spinner or checkmark timer first. buildSearch, buildCreate and
        // startCheck overwrite animTimer, and a timer left running would keep repainting.
        stopAnim();
        this.step = s;
        this.check = 0f;
        // removeAll drops every button from the previous step, which is why each builder adds its
        // own close button.
        canvas.removeAll();
        canvas.setLayout(null);
        switch (s) {
            case 0 -> buildNum();
            case 1 -> buildSearch();
            case 2 -> buildResult();
            case 3 -> buildCreate();
            case 4 -> buildDone();
        }
        canvas.revalidate();
        // The fade restarts from 0 once the new children exist. At 0.07 per 12 ms tick it reaches
        // 1 after 15 ticks, about 180 ms.
        this.fade = 0f;
        startFade();
    }

    // ── Painél 0: Número ──────────────────────────────────────────────────

    private void buildNum() {
        numField = styledField();
        numField.setText(numero);
        // These bounds sit 2 px inside the rounded rectangle that paintNum draws at 38,316 with
        // size 364x54, so the painted border frames the field.
        numField.setBounds(40, 318, 360, 50);
        canvas.add(numField);

        JButton btn = accentBtn("Continuar");
        btn.setBounds(40, 392, 360, 50);
        btn.addActionListener(e -> {
            String v = numField.getText().trim();
            // Empty or blank input stays on step 0 and marks the field; nothing is searched.
            if (v.isEmpty()) { numField.setBackground(new Color(50,15,15)); return; }
            numero = v;
            // The spinner panel is built before the worker starts, so the user sees step 1 while
            // listarInstancias runs.
            goTo(1);
            buscarAsync();
        });
        canvas.add(btn);

        canvas.add(closeBtn());
        // Pressing Enter in the field acts like clicking Continuar.
        numField.addActionListener(e -> btn.doClick());

        // Deferred to a later turn of the event thread, after goTo has finished laying out the
        // canvas.
        SwingUtilities.invokeLater(numField::requestFocusInWindow);
    }

    // ── Painel 1: Buscando ────────────────────────────────────────────────

    private void buildSearch() {
        canvas.add(closeBtn());
        // Each 14 ms tick adds 0.10 rad, about 5.7 degrees, to spin and repaints. goTo stops this
        // timer when the search finishes.
        animTimer = new Timer(14, e -> { spin += 0.10f; canvas.repaint(); });
        animTimer.start();
    }

    private void buscarAsync() {
        new SwingWorker<FetchInstanceResponse, Void>() {
            @Override protected FetchInstanceResponse doInBackground() {
                // Runs off the event thread. With no api or no list the result is null, which done
                // treats as not found.
                if (api == null) return null;
                List<FetchInstanceResponse> lista = api.listarInstancias();
                return (lista != null) ? buscarPorNumero(lista, numero) : null;
            }
            @Override protected void done() {
                try {
                    // get rethrows, wrapped, anything that doInBackground threw, so such failures
                    // land in the catch below.
                    FetchInstanceResponse r = get();
                    encontrou = r != null;
                    if (encontrou) {
                        instNome   = r.getInstanceName() != null ? r.getInstanceName() : "";
                        instStatus = r.getStatus()      != null ? r.getStatus()      : "";
                    } else {
                        // Generated name: the last five digits of the number, the _SOFTZAP_
                        // marker, then five uppercase characters from a random UUID without
                        // dashes. For 5511900000000 it starts with 00000_SOFTZAP_. The second pass
                        // of buscarPorNumero matches names of this form on the same five-digit
                        // prefix.
                        String n = numero.replaceAll("[^0-9]", "");
                        // A number with fewer than five digits is used whole.
                        String p = n.length() >= 5 ? n.substring(n.length() - 5) : n;
                        instNome   = p + "_SOFTZAP_" + UUID.randomUUID().toString().replace("-","").substring(0,5).toUpperCase();
                        instStatus = "";
                    }
                } catch (Exception ex) {
                    // On failure the result panel still opens, in not-found mode with an empty
                    // name.
                    log.error("Wizard busca erro", ex);
                    encontrou = false;
                    instNome  = "";
                    instStatus = "";
                }
                // Always advances to step 2, whether the search found a match, missed or failed.
                goTo(2);
            }
        }.execute();
    }

    // ── Painel 2: Resultado ───────────────────────────────────────────────

    private void buildResult() {
        if (encontrou) {
            JButton adopt = accentBtn("Adotar esta instancia");
            adopt.setBounds(40, 400, 360, 50);
            adopt.addActionListener(e -> {
                // Hands the found name and status to the caller, then closes.
                if (onAdotada != null) onAdotada.exec(instNome, instStatus);
                dispose();
            });
            canvas.add(adopt);

            JButton back = linkBtn("Tentar outro numero", 40, 462);
            // goTo(0) refills the field from numero, so the user edits the previous entry rather
            // than starting blank.
            back.addActionListener(e -> goTo(0));
            canvas.add(back);

            startCheck();
        } else {
            JButton create = accentBtn("Criar nova instancia");
            create.setBounds(40, 390, 360, 50);
            // Same order as on step 0: the spinner panel is built before the worker starts.
            create.addActionListener(e -> { goTo(3); criarAsync(); });
            // Sem nome (a busca falhou) não há o que criar.
            create.setEnabled(!instNome.isEmpty());
            canvas.add(create);

            JButton back = linkBtn("Tentar outro numero", 40, 452);
            back.addActionListener(e -> goTo(0));
            canvas.add(back);
        }
        canvas.add(closeBtn());
    }

    // ── Painel 3: Criando ─────────────────────────────────────────────────

    private void buildCreate() {
        canvas.add(closeBtn());
        animTimer = new Timer(14, e -> { spin += 0.10f; canvas.repaint(); });
        animTimer.start();
    }

    private void criarAsync() {
        new SwingWorker<Void, Void>() {
            @Override protected Void doInBackground() {
                // With no api nothing is created, yet done still takes the success path.
                if (api != null) api.criarInstancia(instNome);
                return null;
            }
            @Override protected void done() {
                // get rethrows a failure from criarInstancia, so it reaches the catch.
                try { get(); }
                catch (Exception ex) {
                    log.error("Wizard criacao erro", ex);
                    JOptionPane.showMessageDialog(InstanciaWizardDialog.this,
                        "Erro ao criar: " + ex.getMessage(), "Erro", JOptionPane.ERROR_MESSAGE);
                    // Returns to step 2 with encontrou still false and the same instNome, so
                    // pressing create again retries the same name.
                    goTo(2);
                    return;
                }
                // The callback fires before the done panel appears, so the instance has been
                // handed over even if the user then closes with the close button.
                if (onAdotada != null) onAdotada.exec(instNome, "DESCONECTADA");
                goTo(4);
            }
        }.execute();
    }

    // ── Painel 4: Pronto ──────────────────────────────────────────────────

    private void buildDone() {
        JButton final_ = accentBtn("Concluir / Obter QR Code");
        final_.setBounds(40, 440, 360, 50);
        // Only closes the dialog; the caller already received the instance in criarAsync.
        final_.addActionListener(e -> dispose());
        canvas.add(final_);
        canvas.add(closeBtn());
        // The checkmark animates from the start because goTo reset check to 0.
        startCheck();
    }

    // ══════════════════════════════════════════════════════════════════════
    //  Canvas2D — paintComponent central
    // ══════════════════════════════════════════════════════════════════════

    private class Canvas2D extends JPanel {
        Canvas2D() { setBackground(C_BG); setLayout(null); }

        /**
         * Draws the background, top bar and progress dots at full opacity, then the step's
         * graphics at the fade alpha; the children are painted over it afterwards.
         */
        @Override protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = setup(g);
            int w = getWidth(), h = getHeight();

            // Fundo
            g2.setColor(C_BG);
            g2.fillRect(0, 0, w, h);

            // Gradiente top bar
            var gp = new GradientPaint(0, 0, C_ACCENT, w, 0, C_ACCENT2);
            g2.setPaint(gp);
            g2.fillRect(0, 0, w, 4);

            // Progress dots
            paintDots(g2, w);

            // Conteúdo com alpha de fade
            Composite orig = g2.getComposite();
            // Only the step graphics are faded; the top bar and dots drawn above them stay opaque.
            // The alpha never drops below 0.01.
            g2.setComposite(AlphaComposite.getInstance(
                    AlphaComposite.SRC_OVER, Math.max(0.01f, fade)));

            switch (step) {
                case 0 -> paintNum(g2, w, h);
                case 1 -> paintSearch(g2, w, h);
                case 2 -> paintResult(g2, w, h);
                case 3 -> paintCreate(g2, w, h);
                case 4 -> paintDone(g2, w, h);
            }

            // Restores the original composite so the later painting is not faded.
            g2.setComposite(orig);
            g2.dispose();
        }
    }

    // ── Paint methods ─────────────────────────────────────────────────────

    private void paintNum(Graphics2D g2, int w, int h) {
        // cx is the horizontal center of the dialog; every label is aligned on it through
        // centered.
        int cx = w / 2;
        paintPhoneIcon(g2, cx, 130, 48);

        g2.setFont(font(22, Font.BOLD));
        g2.setColor(C_TEXT);
        centered(g2, "Configurar WhatsApp", cx, 218);

        g2.setFont(font(13, Font.PLAIN));
        g2.setColor(C_SUBTLE);
        centered(g2, "Digite o numero com DDI  (ex: 5511900000000)", cx, 244);

        // Label do campo
        g2.setFont(font(11, Font.PLAIN));
        g2.setColor(C_SUBTLE);
        g2.drawString("Numero WhatsApp", 40, 308);

        // Campo de texto (borda colorida)
        g2.setColor(C_FIELD);
        g2.fill(new RoundRectangle2D.Float(38, 316, 364, 54, 10, 10));
        // The accent green at alpha 80 out of 255 gives a faint border around the text field.
        g2.setColor(new Color(C_ACCENT.getRed(), C_ACCENT.getGreen(), C_ACCENT.getBlue(), 80));
        g2.setStroke(new BasicStroke(1.2f));
        g2.draw(new RoundRectangle2D.Float(38, 316, 364, 54, 10, 10));
    }

    private void paintSearch(Graphics2D g2, int w, int h) {
        int cx = w / 2, cy = 215, r = 46;
        paintSpinner(g2, cx, cy, r);

        g2.setFont(font(18, Font.BOLD));
        g2.setColor(C_TEXT);
        centered(g2, "Buscando instancias...", cx, 302);

        g2.setFont(font(13, Font.PLAIN));
        g2.setColor(C_SUBTLE);
        centered(g2, numero, cx, 328);
    }

    private void paintResult(Graphics2D g2, int w, int h) {
        int cx = w / 2;

        if (encontrou) {
            paintCircleIcon(g2, cx, 188, 50, C_ACCENT, 25);
            paintCheckmark(g2, cx, 188, 28, check);

            g2.setFont(font(20, Font.BOLD));
            g2.setColor(C_TEXT);
            centered(g2, "Instancia encontrada!", cx, 278);

            g2.setFont(font(12, Font.PLAIN));
            g2.setColor(C_SUBTLE);
            centered(g2, instNome, cx, 302);

            // Only open or connected, in any letter case, is drawn in the accent color. Any other
            // status, including an empty one, is drawn in the warning color.
            boolean ok = "open".equalsIgnoreCase(instStatus)
                      || "connected".equalsIgnoreCase(instStatus);
            g2.setColor(ok ? C_ACCENT : C_WARN);
            g2.setFont(font(12, Font.PLAIN));
            // An empty status is shown as desconhecido.
            centered(g2, "Status: " + (instStatus.isEmpty() ? "desconhecido" : instStatus), cx, 326);

        } else {
            paintCircleIcon(g2, cx, 185, 50, C_WARN, 20);

            // Ícone "?" centralizado
            g2.setFont(font(42, Font.BOLD));
            g2.setColor(C_WARN);
            centered(g2, "?", cx, 203);

            g2.setFont(font(18, Font.BOLD));
            g2.setColor(C_TEXT);
            centered(g2, "Nenhuma instancia encontrada", cx, 272);

            g2.setFont(font(13, Font.PLAIN));
            g2.setColor(C_SUBTLE);
            centered(g2, "Criar nova instancia para este numero?", cx, 298);

            // Nome proposto
            g2.setFont(font(11, Font.PLAIN));
            FontMetrics fm = g2.getFontMetrics();
            // The pill is as wide as the text plus 12 px of padding on each side. Subtracting half
            // of that width from cx centers it.
            int tw = fm.stringWidth(instNome) + 24;
            int ty = 316, tx = cx - tw / 2;
            g2.setColor(C_SURFACE);
            g2.fill(new RoundRectangle2D.Float(tx, ty, tw, 22, 11, 11));
            g2.setColor(new Color(80, 80, 100));
            g2.setStroke(new BasicStroke(1f));
            g2.draw(new RoundRectangle2D.Float(tx, ty, tw, 22, 11, 11));
            g2.setColor(C_SUBTLE);
            // The baseline sits 15 px down inside the 22 px pill.
            g2.drawString(instNome, tx + 12, ty + 15);
        }
    }

    private void paintCreate(Graphics2D g2, int w, int h) {
        int cx = w / 2, cy = 215, r = 46;
        paintSpinner(g2, cx, cy, r);
        g2.setFont(font(18, Font.BOLD));
        g2.setColor(C_TEXT);
        centered(g2, "Criando instancia...", cx, 302);
        g2.setFont(font(11, Font.PLAIN));
        g2.setColor(C_SUBTLE);
        centered(g2, instNome, cx, 326);
    }

    private void paintDone(Graphics2D g2, int w, int h) {
        int cx = w / 2, cy = 195, r = 58;
        // Glow
        for (int i = 4; i >= 1; i--) {
            g2.setColor(new Color(C_ACCENT.getRed(), C_ACCENT.getGreen(), C_ACCENT.getBlue(), 12));
            int ri = r + i * 9;
            g2.fillOval(cx - ri, cy - ri, ri * 2, ri * 2);
        }
        paintCircleIcon(g2, cx, cy, r, C_ACCENT, 30);
        paintCheckmark(g2, cx, cy, 34, check);

        g2.setFont(font(22, Font.BOLD));
        g2.setColor(C_TEXT);
        centered(g2, "Pronto!", cx, 298);

        g2.setFont(font(13, Font.PLAIN));
        g2.setColor(C_SUBTLE);
        centered(g2, instNome, cx, 322);

        g2.setFont(font(12, Font.PLAIN));
        g2.setColor(C_SUBTLE);
        centered(g2, "Clique em 'Obter QR Code' para conectar.", cx, 360);
        centered(g2, "Lembre de clicar em Gravar.", cx, 380);
    }

    // ── Helpers de pintura ────────────────────────────────────────────────

    private void paintDots(Graphics2D g2, int w) {
        int n = 4, dw = 8, gap = 14;
        // The dots and gaps span 4*8 + 3*14 = 74 px, so on the 440 px dialog the first dot starts
        // at 220-37 = 183.
        int sx = w / 2 - (n * (dw + gap) - gap) / 2;
        // Steps 3 and 4 both light the last dot, so four dots cover five steps.
        int active = (step == 4) ? 3 : Math.min(step, 3);
        for (int i = 0; i < n; i++) {
            g2.setColor(i <= active ? C_ACCENT : C_SURFACE);
            // The active dot is drawn as a 16 px pill shifted 4 px left, which keeps it centered
            // horizontally on its dot slot.
            if (i == active)
                g2.fillRoundRect(sx + i * (dw + gap) - 4, 26, dw + 8, dw, 8, 8);
            else
                g2.fillOval(sx + i * (dw + gap), 28, dw, dw);
        }
    }

    private void paintPhoneIcon(Graphics2D g2, int cx, int cy, int r) {
        // círculo externo
        g2.setColor(new Color(C_ACCENT.getRed(), C_ACCENT.getGreen(), C_ACCENT.getBlue(), 28));
        g2.fillOval(cx - r - 10, cy - r - 10, 2 * (r + 10), 2 * (r + 10));
        g2.setColor(C_ACCENT);
        g2.setStroke(new BasicStroke(2.4f));
        g2.drawOval(cx - r, cy - r, 2 * r, 2 * r);
        // curva com duas bolinhas nas pontas
        g2.setStroke(new BasicStroke(3.2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // s is half the radius. The curve runs from upper left to lower right inside the circle,
        // with a small dot near each end.
        int s = r / 2;
        var c = new CubicCurve2D.Float(cx - s, cy - s/2, cx - s, cy + s, cx + s, cy - s, cx + s, cy + s/2);
        g2.draw(c);
        g2.fillOval(cx - s + 2, cy - s/2 - 3, 5, 5);
        g2.fillOval(cx + s - 7, cy + s/2 - 2, 5, 5);
    }

    private void paintCircleIcon(Graphics2D g2, int cx, int cy, int r, Color c, int alpha) {
        // The halo reaches 10 px beyond the outlined circle and uses the given alpha.
        g2.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha));
        g2.fillOval(cx - r - 10, cy - r - 10, 2 * (r + 10), 2 * (r + 10));
        g2.setColor(c);
        g2.setStroke(new BasicStroke(2.4f));
        g2.drawOval(cx - r, cy - r, 2 * r, 2 * r);
    }

    private void paintCheckmark(Graphics2D g2, int cx, int cy, int size, float progress) {
        // Nothing is drawn until startCheck raises progress above 0.
        if (progress <= 0f) return;
        g2.setColor(C_ACCENT);
        g2.setStroke(new BasicStroke(size / 6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // The first stroke uses the first 38% of progress and the second uses the remaining 62%.
        // With size 28 centered at 220,188, the first stroke runs from 192,190 to 213,216 and the
        // second from there to 255,160. At 0.035 per tick, the first stroke finishes after 11
        // ticks and the whole mark after 29.
        float p1 = Math.min(1f, progress / 0.38f);
        int ax = cx - size, ay = cy + 2;
        int bx = cx - size / 4, by = cy + size;
        g2.drawLine(ax, ay, ax + (int)((bx-ax)*p1), ay + (int)((by-ay)*p1));
        if (progress > 0.38f) {
            float p2 = Math.min(1f, (progress - 0.38f) / 0.62f);
            int cx2 = cx + size + size / 4, cy2 = cy - size;
            g2.drawLine(bx, by, bx + (int)((cx2-bx)*p2), by + (int)((cy2-by)*p2));
        }
    }

    private void paintSpinner(Graphics2D g2, int cx, int cy, int r) {
        g2.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2.setColor(C_SURFACE);
        g2.drawOval(cx - r, cy - r, 2 * r, 2 * r);
        g2.setColor(C_ACCENT);
        // Both 100 degree arcs are placed from the same rotation, 180 degrees apart, so they turn
        // together as spin grows.
        int deg = (int) Math.toDegrees(spin);
        g2.drawArc(cx - r, cy - r, 2 * r, 2 * r, deg, 100);
        g2.setColor(C_ACCENT2);
        g2.drawArc(cx - r, cy - r, 2 * r, 2 * r, deg + 180, 100);
    }

    // ── Widgets factory ───────────────────────────────────────────────────

    private JButton accentBtn(String text) {
        JButton b = new JButton(text) {
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = setup(g);
                // Pressed takes precedence over rollover.
                Color c = getModel().isPressed() ? C_ACCENT.darker()
                         : getModel().isRollover() ? C_ACCENT.brighter() : C_ACCENT;
                g2.setColor(c);
                g2.fill(new RoundRectangle2D.Float(0, 0, getWidth(), getHeight(), 12, 12));
                g2.setFont(font(15, Font.BOLD));
                g2.setColor(new Color(10, 10, 20));
                FontMetrics fm = g2.getFontMetrics();
                // A baseline at (height + ascent - descent) / 2 centers the glyphs vertically in
                // the button.
                g2.drawString(getText(),
                    (getWidth() - fm.stringWidth(getText())) / 2,
                    (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
                g2.dispose();
            }
        };
        // These flags stop the look and feel from painting the background, border and focus ring
        // over the custom drawing.
        b.setOpaque(false); b.setContentAreaFilled(false); b.setBorderPainted(false);
        b.setFocusPainted(false); b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return b;
    }

    private JButton linkBtn(String text, int x, int y) {
        JButton b = new JButton(text);
        b.setFont(font(13, Font.PLAIN)); b.setForeground(C_SUBTLE);
        b.setOpaque(false); b.setContentAreaFilled(false); b.setBorderPainted(false);
        b.setFocusPainted(false); b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Width 360 at x 40 matches the accent buttons, so the centered text lines up under them.
        b.setBounds(x, y, 360, 28); b.setHorizontalAlignment(SwingConstants.CENTER);
        return b;
    }

    private JButton closeBtn() {
        JButton b = new JButton("×") {
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = setup(g);
                if (getModel().isRollover()) {
                    g2.setColor(new Color(60, 20, 20));
                    g2.fill(new Ellipse2D.Float(0, 0, getWidth(), getHeight()));
                }
                g2.setColor(C_SUBTLE);
                g2.setFont(font(18, Font.PLAIN));
                FontMetrics fm = g2.getFontMetrics();
                g2.drawString("×",
                    (getWidth() - fm.stringWidth("×")) / 2,
                    (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
                g2.dispose();
            }
        };
        b.setOpaque(false); b.setContentAreaFilled(false); b.setBorderPainted(false);
        // At x 402, a 26 px button ends 12 px from the right edge of the 440 px dialog.
        b.setFocusPainted(false); b.setBounds(402, 12, 26, 26);
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Closes without calling onAdotada. The only exception is after creation, where the
        // callback has already run.
        b.addActionListener(e -> dispose());
        return b;
    }

    private JTextField styledField() {
        JTextField f = new JTextField() {
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = setup(g);
                g2.setColor(C_FIELD);
                // The field is not opaque, so it paints its own C_FIELD background before the
                // default painting draws the text and caret on top.
                g2.fillRect(0, 0, getWidth(), getHeight());
                g2.dispose();
                super.paintComponent(g);
            }
        };
        f.setOpaque(false);
        f.setFont(font(18, Font.PLAIN));
        f.setForeground(C_TEXT);
        f.setCaretColor(C_ACCENT);
        f.setSelectionColor(new Color(37, 211, 102, 80));
        // Empty 14 px side borders pad the text without drawing a visible border line.
        f.setBorder(BorderFactory.createEmptyBorder(0, 14, 0, 14));
        return f;
    }

    // ── Animações ─────────────────────────────────────────────────────────

    private void startFade() {
        // Creates a new timer on every call, which stops itself at full opacity. It is separate
        // from animTimer, so stopAnim does not affect it.
        Timer t = new Timer(12, null);
        t.addActionListener(e -> {
            fade = Math.min(1f, fade + 0.07f);
            canvas.repaint();
            if (fade >= 1f) t.stop();
        });
        t.start();
    }

    private void startCheck() {
        // Stored in animTimer so that a step change or dispose can stop a checkmark that is still
        // animating.
        animTimer = new Timer(12, e -> {
            check = Math.min(1f, check + 0.035f);
            canvas.repaint();
            if (check >= 1f) stopAnim();
        });
        animTimer.start();
    }

    private void stopAnim() {
        // Setting the field to null records that no animation is active.
        if (animTimer != null) { animTimer.stop(); animTimer = null; }
    }

    // ── Drag ──────────────────────────────────────────────────────────────

    private void makeDraggable() {
        // Holds the press position relative to the canvas. It is an array because the listeners
        // cannot assign to a captured local variable.
        int[] d = {0, 0};
        canvas.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) { d[0] = e.getX(); d[1] = e.getY(); }
        });
        canvas.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                Point p = getLocation();
                // Moves the window by how far the pointer has moved from the press point, which
                // keeps the same spot under the cursor.
                setLocation(p.x + e.getX() - d[0], p.y + e.getY() - d[1]);
            }
        });
    }

    // ── Busca ─────────────────────────────────────────────────────────────

    private FetchInstanceResponse buscarPorNumero(List<FetchInstanceResponse> lista, String num) {
        // Both sides are reduced to digits only, so any non-digit characters in the typed number
        // or in ownerJid are ignored.
        String n   = num.replaceAll("[^0-9]", "");
        String nS  = semNono(n);
        for (FetchInstanceResponse i : lista) {
            if (i.getOwnerJid() == null) continue;
            String o  = i.getOwnerJid().replaceAll("[^0-9]", "");
            String oS = semNono(o);
            // The first pass matches on the owner number: exact equality, with or without semNono
            // applied to either side, or one digit string of at least eight digits ending with the other.
            if (n.equals(o) || nS.equals(o) || n.equals(oS) || nS.equals(oS)
                    || Math.min(n.length(), o.length()) >= 8 && (o.endsWith(n) || n.endsWith(o))) return i;
        }
        // The second pass runs only when no owner number matched. It compares the part of each
        // instance name before _SOFTZAP_ with the last five digits of the number, both raw and
        // after semNono.
        String suf  = n.length()  >= 5 ? n.substring(n.length() - 5)  : n;
        String sufS = nS.length() >= 5 ? nS.substring(nS.length() - 5) : nS;
        for (FetchInstanceResponse i : lista) {
            String nm = i.getInstanceName();
            if (nm != null && nm.contains("_SOFTZAP_")) {
                String pref = nm.split("_SOFTZAP_")[0];
                if (pref.equals(suf) || pref.equals(sufS)) return i;
            }
        }
        // A null result means not found; done then generates a new name.
        return null;
    }

    /**
     * With a leading 55 and 13 digits, the character at index 4 is dropped, so 5511900000000
     * becomes 551100000000. Without 55 and with 11 digits, the character at index 2 is dropped, so
     * 11900000000 becomes 1100000000. Any other length is returned unchanged.
     */
    private String semNono(String n) {
        if (n.startsWith("55") && n.length() == 13)
            return "55" + n.substring(2, 4) + n.substring(5);
        if (!n.startsWith("55") && n.length() == 11)
            return n.substring(0, 2) + n.substring(3);
        return n;
    }

    // ── Util ──────────────────────────────────────────────────────────────

    private static Graphics2D setup(Graphics g) {
        // Works on a copy so that rendering hints and composites do not leak to the caller; every
        // caller disposes the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,        RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,   RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,           RenderingHints.VALUE_RENDER_QUALITY);
        return g2;
    }

    /**
     * Creates a new Font on every call, including on each repaint.
     */
    private static Font font(int size, int style) {
        return new Font("Segoe UI", style, size);
    }

    private static void centered(Graphics2D g2, String text, int cx, int y) {
        FontMetrics fm = g2.getFontMetrics();
        // Only x is centered; y is the baseline.
        g2.drawString(text, cx - fm.stringWidth(text) / 2, y);
    }

    /**
     * Calls stopAnim first so a running spinner or checkmark timer does not keep repainting after
     * the window is gone.
     */
    @Override
    public void dispose() { stopAnim(); super.dispose(); }
}
