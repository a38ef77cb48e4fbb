/*
 * Exercises the accounts-receivable REST endpoints over HTTP on port 1010. It seeds rows straight
 * into the PDV table, then creates, lists, filters, updates, reads and deletes an account.
 */
package com.galrinia.motor.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galrinia.motor.ContextoMensageriaTeste;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

class ContaReceberControllerTest extends ContextoMensageriaTeste {

    private static final String URL = "http://localhost:1010/api/contas-receber";
    private final TestRestTemplate rest = new TestRestTemplate();

    @Test
    @SuppressWarnings("unchecked")
    void crudDeContasAReceber() {
        // BIA is PAGA and ANA is VENCIDA, so only ANA should join the new PENDENTE account among
        // the open ones.
        pdv.update("INSERT INTO conta_receber (id, nome_cliente, valor, estado, data_vencimento) VALUES "
                + "(101, 'BIA', 10, 'PAGA', ?), (102, 'ANA', 20, 'VENCIDA', ?)", LocalDate.now(), LocalDate.now());

        Map<String, Object> criada = rest.postForObject(URL, Map.of("nome", "CAIO", "celular", "11911112222",
                "valor", 30, "estado", "PENDENTE", "vencimento", LocalDate.now().plusDays(3).toString()), Map.class);
        long id = ((Number) criada.get("id")).longValue();

        List<Map<String, Object>> todas = rest.getForObject(URL, List.class);
        // ANA comes first although BIA was inserted first, so the list is expected sorted by name.
        assertEquals(List.of("ANA", "BIA", "CAIO"), todas.stream().map(c -> c.get("nome")).toList());
        List<Map<String, Object>> abertas = rest.getForObject(URL + "/pendentes-ou-vencidas", List.class);
        assertEquals(List.of("ANA", "CAIO"), abertas.stream().map(c -> c.get("nome")).toList());

        // The body leaves out vencimento, and the read below expects the due date set at creation
        // to remain.
        rest.put(URL + "/" + id, Map.of("nome", "CAIO SILVA", "celular", "11911112222", "valor", 35, "estado", "VENCIDA"));
        Map<String, Object> lida = rest.getForObject(URL + "/" + id, Map.class);
        assertEquals("CAIO SILVA", lida.get("nome"));
        assertEquals(35.0, ((Number) lida.get("valor")).doubleValue());
        assertEquals(LocalDate.now().plusDays(3).toString(), lida.get("vencimento"));

        // TestRestTemplate returns error statuses instead of throwing, so the 404 from the
        // repeated GET and DELETE can be asserted directly.
        assertEquals(HttpStatus.NO_CONTENT, rest.exchange(URL + "/" + id, HttpMethod.DELETE, HttpEntity.EMPTY, Void.class).getStatusCode());
        assertEquals(HttpStatus.NOT_FOUND, rest.getForEntity(URL + "/" + id, Map.class).getStatusCode());
        assertEquals(HttpStatus.NOT_FOUND, rest.exchange(URL + "/" + id, HttpMethod.DELETE, HttpEntity.EMPTY, Void.class).getStatusCode());
    }
}
