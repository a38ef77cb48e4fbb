/*
 * Runs ScannTechTicketTask.consultar over four sales from yesterday and checks what SCANNTECH
 * received and which flags pdv keeps. Closed sales are sent. The cancelled sale goes once as a
 * sale and again under a negative id with cancelacion true. A sale flagged with a temporary error
 * is retried and cleared. The day's closing totals are checked last.
 */
package com.galrinia.motor.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.ContextoScanntechTeste;
import com.galrinia.motor.task.scanntech.ScannTechTicketTask;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ScannTechTicketTaskTest extends ContextoScanntechTeste {

    @Autowired
    ScannTechTicketTask task;

    @Test
    void enviaVendasCancelamentosRetentativasEFechamentoDoDiaAnterior() {
        // Yesterday is taken from the clock, matching the test's expectation that the closing goes
        // out for the previous day.
        String ontem = LocalDate.now().minusDays(1).toString();
        venda(1, 1, ontem + " 10:00", "FECHADA", "30.00", 9L);
        venda(2, 1, ontem + " 11:00", "CANCELADA", "9.90", 10L);
        // Sale 3 uses 2 as its second argument and null as its last one; it is the case the later
        // comment describes as having no payment method.
        venda(3, 2, ontem + " 12:00", "FECHADA", "5.00", null);
        venda(4, 1, ontem + " 13:00", "FECHADA", "7.00", 9L);
        // The 'timeout' flag marks sale 4 as a temporary error, which the task is expected to
        // resend and then clear.
        pdv.update("UPDATE venda SET erro_envio_scanntech = true, erro_envio_scanntech_retorno = 'timeout' WHERE id = 4");

        task.consultar();

        Map<String, JsonObject> recebidos = SCANNTECH.getMovimentos();
        assertTrue(recebidos.containsKey("74784/1/1/1"));
        assertTrue(recebidos.containsKey("74784/1/1/2"), "cancelada vai primeiro como venda");
        assertTrue(recebidos.get("74784/1/1/-2").get("cancelacion").getAsBoolean());
        assertTrue(recebidos.containsKey("74784/1/1/4"), "erro temporário é reenviado");
        assertTrue(pdv.queryForObject("SELECT scanntech_promocao_sincronizado AND NOT erro_envio_scanntech FROM venda WHERE id = 4", Boolean.class));
        assertTrue(pdv.queryForObject("SELECT scanntech_promocao_sincronizado_cancelada FROM venda WHERE id = 2", Boolean.class));

        // sem forma de pagamento a Scanntech recusa (400): erro definitivo, não volta para a fila
        assertFalse(recebidos.containsKey("74784/1/2/3"));
        assertEquals(Boolean.TRUE, pdv.queryForObject("SELECT scanntech_erro_400 FROM venda WHERE id = 3", Boolean.class));
        assertTrue(pdv.queryForObject("SELECT erro_envio_scanntech_retorno FROM venda WHERE id = 3", String.class).contains("PAGOS_VACIOS"));

        JsonObject fechamento = SCANNTECH.getFechamentos().get("74784/1/1/" + ontem);
        // The count is 3 because sales 1, 2 and 4 were created with second argument 1 and share
        // the closing key 74784/1/1, while sale 3 uses 2.
        assertEquals(3, fechamento.get("cantidadMovimientos").getAsInt());
        assertEquals(1, fechamento.get("cantidadCancelaciones").getAsInt());
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so
        // 9.9 would not equal 9.90.
        assertEquals(0, fechamento.get("montoCancelaciones").getAsBigDecimal().compareTo(new java.math.BigDecimal("9.90")));
    }
}
