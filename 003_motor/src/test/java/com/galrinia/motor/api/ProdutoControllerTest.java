/*
 * Checks the product endpoints against rows inserted into the PDV database. It covers the plain
 * listing sorted by description and the stock listing that reports quantity from produto_estoque.
 */
package com.galrinia.motor.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galrinia.motor.ContextoMensageriaTeste;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.web.client.TestRestTemplate;

class ProdutoControllerTest extends ContextoMensageriaTeste {

    private final TestRestTemplate rest = new TestRestTemplate();

    @Test
    @SuppressWarnings("unchecked")
    void listaProdutosDoBancoDoPdvComEstoque() {
        pdv.update("INSERT INTO produto_estoque (id, estoque, estoque_minimo) VALUES (1, 3, 5)");
        // ARROZ has no stock row, while CAFE points at stock row 1, which holds 3 units with a
        // minimum of 5.
        pdv.update("INSERT INTO produto (id, codigo, descricao, preco_venda, idproduto_estoque) VALUES (1, '789', 'CAFE', 9.90, 1), (2, '790', 'ARROZ', 5, NULL)");

        List<Map<String, Object>> produtos = rest.getForObject("http://localhost:1010/api/produtos?sort=descricao", List.class);
        assertEquals(List.of("ARROZ", "CAFE"), produtos.stream().map(p -> p.get("descricao")).toList());

        List<Map<String, Object>> comEstoque = rest.getForObject("http://localhost:1010/api/produtos/com-estoque", List.class);
        Map<String, Object> cafe = comEstoque.stream().filter(p -> "CAFE".equals(p.get("descricao"))).findFirst().orElseThrow();
        // The value is compared as a double, so a stock of 3 is checked as 3.0 whatever numeric
        // type the JSON carries.
        assertEquals(3.0, ((Number) cafe.get("estoque")).doubleValue());
    }
}
