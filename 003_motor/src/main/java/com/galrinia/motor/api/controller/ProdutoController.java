/*
 * Serves product listings under /api/produtos by passing the request parameters to ProdutoService
 * and returning, with status 200, the ProdutoComEstoqueDTO lists that the service builds.
 */
package com.galrinia.motor.api.controller;

import com.galrinia.motor.api.dto.ProdutoComEstoqueDTO;
import com.galrinia.motor.service.ProdutoService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

// Endpoint REST para consultar produtos
@RestController
@RequestMapping("/api/produtos")
public class ProdutoController {

    private static final Logger log =
        LoggerFactory.getLogger(ProdutoController.class);

    /**
     * Field-injected by Spring. The service already returns DTOs, so this class does no mapping
     * itself.
     */
    @Autowired
    private ProdutoService produtoService;

    // Endpoint para listar produtos com limite definível via query param (default 50)
    @GetMapping
    public ResponseEntity<List<ProdutoComEstoqueDTO>> listar(

            @RequestParam(defaultValue = "50") int limit,
            @RequestParam(defaultValue = "descricao") String sort,
            @RequestParam(defaultValue = "asc") String direction) {

        // sort and direction arrive as raw strings, defaulting to descricao and asc, and are
        // forwarded unchanged. For example, GET /api/produtos?limit=10 calls listarLimitadoDTO(10,
        // "descricao", "asc").
        log.info("Listando produtos..");
        return ResponseEntity.ok(
                produtoService.listarLimitadoDTO(
                        limit,
                        sort,
                        direction));
    }

    /**
     * Takes no parameters, so no limit applies here. The size of the answer depends only on what
     * listarProdutosComEstoque returns.
     */
    @GetMapping("/com-estoque")
    public ResponseEntity<List<ProdutoComEstoqueDTO>> listarComEstoque() {
        log.info("Listando produtos com estoque.");
        List<ProdutoComEstoqueDTO> lista = produtoService.listarProdutosComEstoque();
        return ResponseEntity.ok(lista);
    }
}
