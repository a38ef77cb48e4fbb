/*
 * Checks a resend request for DIA_SOLICITADO end to end. The first consultar stores two pending
 * scanntech_reenvio rows. The second processes them without storing the same request again and
 * clears the sale's synchronized flag. The ticket task then sends the sale and a closing that
 * counts it.
 */
package com.galrinia.motor.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrinia.motor.ContextoScanntechTeste;
import com.galrinia.motor.task.scanntech.ScannTechReenvioTask;
import com.galrinia.motor.task.scanntech.ScannTechTicketTask;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ScannTechReenvioTaskTest extends ContextoScanntechTeste {

    @Autowired
    ScannTechReenvioTask reenvioTask;

    @Autowired
    ScannTechTicketTask ticketTask;

    @Test
    void solicitacaoDaScanntechReenviaMovimentosEFechamentoDoDia() {
        venda(1, 1, DIA_SOLICITADO + " 10:00", "FECHADA", "12.00", 9L);
        // Sale 1 is marked synchronized first, so its reset to false after the second consultar
        // proves the resend reopened it.
        pdv.update("UPDATE venda SET scanntech_promocao_sincronizado = true WHERE id = 1");

        reenvioTask.consultar();
        assertEquals(2, pdv.queryForObject("SELECT COUNT(*) FROM scanntech_reenvio WHERE NOT reenviado", Integer.class));

        reenvioTask.consultar();
        assertEquals(0, pdv.queryForObject("SELECT COUNT(*) FROM scanntech_reenvio WHERE NOT reenviado", Integer.class),
                "processadas, e a mesma solicitação não é gravada de novo");
        assertEquals(false, pdv.queryForObject("SELECT scanntech_promocao_sincronizado FROM venda WHERE id = 1", Boolean.class));

        // Sale 1 is sent again only because of that reset.
        ticketTask.consultar();
        assertTrue(SCANNTECH.getMovimentos().containsKey("74784/1/1/1"));
        assertEquals(1, SCANNTECH.getFechamentos().get("74784/1/1/" + DIA_SOLICITADO).get("cantidadMovimientos").getAsInt());
    }
}
