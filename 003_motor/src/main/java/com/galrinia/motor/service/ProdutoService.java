/*
 * Reads products through ProdutoRepository and turns each one into a ProdutoComEstoqueDTO. It can
 * return all products, a sorted first page, the active ones flagged for WhatsApp stock alerts, or
 * the ones the repository selects as due today. The two atualizar methods then stamp the
 * notification date, either in bulk from the DTO ids or for a single id.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.api.dto.ProdutoComEstoqueDTO;
import com.galrinia.motor.model.Produto;
import com.galrinia.motor.repository.ProdutoRepository;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class ProdutoService {

    @Autowired
    private ProdutoRepository produtoRepository;

    /**
     * Only page 0 is read, so at most limit products come back; PageRequest.of rejects a limit
     * below 1 with IllegalArgumentException.
     */
    public List<ProdutoComEstoqueDTO> listarLimitadoDTO(int limit, String sort, String direction) {
        // Any direction other than "desc" in any letter case, including "asc" or a misspelling,
        // sorts ascending; a null direction throws NullPointerException here. Example: limit 5,
        // sort "nome", direction "DESC" gives the first five products by nome, descending.
        Sort sorting = direction.equalsIgnoreCase("desc") ? 
            Sort.by(sort).descending() : Sort.by(sort).ascending();
        
        Pageable pageable = PageRequest.of(0, limit, sorting);
        return produtoRepository.findAll(pageable)
            .stream()
            .map(ProdutoComEstoqueDTO::new)
            .collect(Collectors.toList());
    }

    public List<ProdutoComEstoqueDTO> listarProdutosComEstoque() {
        List<Produto> produtos = produtoRepository.findAll();
        return produtos.stream()
                .map(ProdutoComEstoqueDTO::new)
                .collect(Collectors.toList());
    }

    public List<ProdutoComEstoqueDTO> listarProdutosParaNotificarWhatsapp() {
        return produtoRepository.findByNotificarEstoqueWhatsappTrueAndAtivoTrue().stream()
                .map(ProdutoComEstoqueDTO::new)
                .collect(Collectors.toList());
    }

    public List<ProdutoComEstoqueDTO> listarProdutosComEstoqueWhatsappNotificarHoje() {
        return produtoRepository.buscarParaNotificarHoje().stream()
                .map(ProdutoComEstoqueDTO::new)
                .collect(Collectors.toList());
    }

    // Método para atualizar a data de notificação
      public void atualizarDataNotificacao(List<ProdutoComEstoqueDTO> produtos) {
          // The ids are taken from the DTOs so the whole list is updated with a single repository
          // call.
          List<Long> ids = produtos.stream().map(ProdutoComEstoqueDTO::getId).collect(Collectors.toList());
          produtoRepository.atualizarDataNotificadoPorIds(ids);
      }

      public void atualizarDataNotificacaoUnico(Long id) {
          produtoRepository.atualizarDataNotificadoPorId(id);
      }

   
}
