/*
 * Exposes accounts receivable over HTTP under /api/contas-receber. Each handler delegates to
 * ContaReceberService and turns the returned ContaReceber entities into ContaReceberDTO through
 * ContaReceberDTO.fromEntity before answering. The controller keeps no state of its own beyond the
 * injected service. Lookup and update map a null from the service to 404 Not Found, delete maps
 * false to 404, and create answers 200 with whatever the service returns.
 */
package com.galrinia.motor.api.controller;

import com.galrinia.motor.api.dto.ContaReceberDTO;
import com.galrinia.motor.model.ContaReceber;
import com.galrinia.motor.service.ContaReceberService;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/contas-receber")
public class ContaReceberController {


    private static final Logger log =
            LoggerFactory.getLogger(ContaReceberController.class);

    /**
     * Field-injected by Spring. The handlers assume it is set, so instances must come from the
     * container rather than from new.
     */
    @Autowired
    private ContaReceberService contaReceberService;

    /**
     * The limit query parameter defaults to 50 when absent and is handed to the service as given.
     * The entities are mapped one-to-one into DTOs, so an empty result still answers 200 with [].
     */
    @GetMapping
    public ResponseEntity<List<ContaReceberDTO>> listar(@RequestParam(defaultValue = "50") int limit) {

        log.info("Buscando contas receber.");
        List<ContaReceber> contas = contaReceberService.listarLimitadoPorNome(limit);
        List<ContaReceberDTO> dtos = contas.stream()
                .map(ContaReceberDTO::fromEntity)
                .collect(Collectors.toList());
        return ResponseEntity.ok(dtos);
    }

    /**
     * Same shape as listar but served at /pendentes-ou-vencidas. Which accounts qualify is decided
     * entirely by the service method.
     */
    @GetMapping("/pendentes-ou-vencidas")
    public ResponseEntity<List<ContaReceberDTO>> listarPendentesOuVencidas(@RequestParam(defaultValue = "50") int limit) {
        log.info("Buscando contas receber.");
        List<ContaReceber> contas = contaReceberService.listarPendentesOuVencidasLimitadoPorNome(limit);
        List<ContaReceberDTO> dtos = contas.stream()
                .map(ContaReceberDTO::fromEntity)
                .collect(Collectors.toList());
        return ResponseEntity.ok(dtos);
    }

    @GetMapping("/{id}")
    public ResponseEntity<ContaReceberDTO> buscarPorId(@PathVariable Long id) {

        log.info("Buscando contas receber.");
        ContaReceber conta = contaReceberService.buscarPorId(id);
        // A null from the service is read as not found. For example, GET /api/contas-receber/7
        // with no such record answers 404 with an empty body instead of a DTO.
        if (conta == null) {
            return ResponseEntity.notFound().build();
        }
        return ResponseEntity.ok(ContaReceberDTO.fromEntity(conta));
    }

    /**
     * The request body binds straight to the entity. The response is built from the object the
     * service returns after saving, not from the request body.
     */
    @PostMapping
    public ResponseEntity<ContaReceberDTO> criar(@RequestBody ContaReceber contaReceber) {
        ContaReceber salvo = contaReceberService.salvar(contaReceber);
        return ResponseEntity.ok(ContaReceberDTO.fromEntity(salvo));
    }

    @PutMapping("/{id}")
    public ResponseEntity<ContaReceberDTO> atualizar(@PathVariable Long id, @RequestBody ContaReceber dadosAtualizados) {

        log.info("Atualizando contas receber.");
        ContaReceber atualizado = contaReceberService.atualizar(id, dadosAtualizados);

        // The service signals an unknown id with null. Only then is 404 returned; otherwise the
        // answer is 200 with the updated record.
        if (atualizado == null) {
            return ResponseEntity.notFound().build();
        }

        return ResponseEntity.ok(ContaReceberDTO.fromEntity(atualizado));
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deletar(@PathVariable Long id) {

        log.info("Deletando contas receber.");
        boolean removido = contaReceberService.deletar(id);

        // true becomes 204 No Content with no body, and false becomes 404.
        if (removido) {
            return ResponseEntity.noContent().build();
        }
        return ResponseEntity.notFound().build();
    }
}
