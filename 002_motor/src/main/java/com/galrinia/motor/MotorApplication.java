/*
 * Boots the Spring context with a desktop look and feel, then hands control to SystemService once
 * the context is ready. main builds the context with Swing windows allowed, and Spring then calls
 * run, which logs a banner and calls inicializarApp. If startup throws, main turns the error
 * message into a user dialog and opens the database configuration window instead. The static
 * context reference lets code outside Spring, such as Swing views, fetch beans through getBean.
 */
package com.galrinia.motor;

import com.formdev.flatlaf.FlatLightLaf;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.SystemService;
import com.galrinia.motor.view.ViewConfigDB;

import java.util.Optional;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Classe principal de inicialização do Spring Boot.
 * <p>
 *
 * Main startup class for Spring Boot.
 * </p>
 *
 * @see CommandLineRunner
 */
@SpringBootApplication
@ComponentScan(basePackages = {"com.galrinia"})
@EnableScheduling
public class MotorApplication implements CommandLineRunner {
    private static final Logger log = LoggerFactory.getLogger(MotorApplication.class);

    public static String VERSAO_APP = "Integrador ScannTech | v1.0.3 - 30/10/2026";
    // Assigned when Spring builds this bean, before the tasks and run start, so views built during
    // startup get their services; cleared again after a failed start.
    private static ApplicationContext APPLICATION_CONTEXT;


    public ConfigApp config;
    private final SystemService systemService;



    /**
     *
     * Método principal onde o app se inicializa. Verifica se a conexão com o banco está ativa, em caso de erro é exibida uma tela de configuração
     * do arquivo de propriedades "config.ini". <br>
     * Após a base de dados ser validada o sistema continua a inicialização no método RUN
     *
     * <p>
     * Main method where the app initializes. It checks if the database connection is active;
     * in case of an error, a configuration screen for the "config.ini" properties file is displayed.
     * <br>
     * After the database is validated, the system continues its initialization in the RUN method.
     * </p>
     */
    public static void main(String[] args) {
        try {
            // Installed before the context starts so that every Swing window created during
            // startup, including the error dialogs below, uses this look and feel.
            FlatLightLaf.setup();
            SpringApplicationBuilder builder = new SpringApplicationBuilder(MotorApplication.class);
            // Spring Boot defaults to headless mode, in which Swing windows cannot be opened;
            // turning it off lets the app show its dialogs and views.
            builder.headless(false);
            APPLICATION_CONTEXT = builder.run(args);
        } catch (Exception e) {
            log.error("Erro ao iniciar o app", e);
            APPLICATION_CONTEXT = null;
            String erro = Optional.ofNullable(e.getMessage()).orElse("Nenhuma informação do erro foi encontrada!");

            // The checks run in order and the first substring found wins; a message containing
            // both database and password, for example, shows only the database dialog.
            if (erro.contains("entityManagerFactory"))
                JOptionPane.showMessageDialog(null,"Problemas ao se conectar com a base de dados" +
                        "\nVerifique usuário, senha e url no arquivo config.ini");
            else if (erro.contains("database")) {
                JOptionPane.showMessageDialog(null,"Problemas ao se conectar com a base de dados");
            }else if (erro.contains("username")) {
                JOptionPane.showMessageDialog(null,"Usuário da base inválido");
            }else if (erro.contains("password")) {
                JOptionPane.showMessageDialog(null,"Senha da base inválida");
            }else {
                JOptionPane.showMessageDialog(null,e.getMessage());
            }

            // Shown after whichever dialog above appeared, whatever the cause, so the user can
            // correct the connection settings.
            JDialog janela = ViewConfigDB.getIntance();
            janela.setVisible(true);
            log.error(erro, e);
        }
    }

    /**
     * Método principal onde acontece toda inicialização do sistema principal
     */
    @Override
    public void run(String... args) {
        log.info("------------------------------------------------------------------------");
        log.info("INTEGRADOR SCANNTECH AND GALRINIA SISTEMAS - {} INICIALIZADO", VERSAO_APP);
        log.info("------------------------------------------------------------------------");
        // Called by Spring once the context is refreshed; an exception thrown here propagates out
        // of builder.run and into the catch in main.
        this.systemService.inicializarApp();
    }

    /**
     * Método que busca um bean no contexto da aplicação
     */
    public static <T> T getBean(Class<T> type) {
        // Returns null instead of throwing when there is no context, so callers must check the
        // result; a bean that is not registered still makes getBean throw.
        return APPLICATION_CONTEXT != null ? APPLICATION_CONTEXT.getBean(type) : null;
    }

    public MotorApplication(final SystemService systemService, final ApplicationContext context) {
        this.systemService = systemService;
        APPLICATION_CONTEXT = context;
    }
}
