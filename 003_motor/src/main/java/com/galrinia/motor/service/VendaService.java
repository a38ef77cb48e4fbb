/*
 * Reads and saves sales (Venda) and finds which sales still need a notification. Whether a sale
 * was notified is not stored on the sale but in NotificacaoRegistroService, under type "VENDA" and
 * the sale's estado. buscarNaoNotificadas pages through sales and drops the ids found there, and
 * marcarComoNotificadas writes those entries after a send. Both finder methods are transactional
 * and touch itens and pagamentos before returning, so those collections can be used after the
 * transaction ends.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.Venda;
import com.galrinia.motor.repository.VendaRepository;
import com.galrinia.motor.service.local.NotificacaoRegistroService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class VendaService {

    private static final Logger log = LoggerFactory.getLogger(VendaService.class);
    /**
     * Page size used when scanning sales in buscarNaoNotificadas.
     */
    private static final int BUSCA_LOTE = 50;

    @Autowired
    private VendaRepository vendaRepository;

    @Autowired
    private NotificacaoRegistroService notificacaoService;

    /**
     * Reads only the first page; a direction other than "desc", ignoring case, sorts ascending,
     * and a null direction throws NullPointerException.
     */
    public List<Venda> listarLimitado(int limit, String sort, String direction) {
        Sort sorting = direction.equalsIgnoreCase("desc") ? 
            Sort.by(sort).descending() : Sort.by(sort).ascending();
        
        var pageRequest = PageRequest.of(0, limit, sorting);
        return vendaRepository.findAll(pageRequest).getContent();
    }

    public Venda salvar(Venda venda) {
        return vendaRepository.save(venda);
    }

    /**
     * Returns null rather than an empty Optional when no sale has this id.
     */
    public Venda buscarPorId(Long id) {
        return vendaRepository.findById(id).orElse(null);
    }

	@Transactional
	public List<Venda> buscarNaoNotificadas(String estado, LocalDateTime dataMinima, int limite) {
		if (estado == null || limite <= 0) {
			return Collections.emptyList();
		}

		List<Venda> naoNotificadas = new ArrayList<>();
		int pagina = 0;

		// Example with limite 10: page 0 returns 50 sales, 45 of them already registered, so 5 are
		// added. The page was full, so page 1 is read; it returns 20 sales and adds 5 more, which
		// reaches the limit and breaks the for loop. The short page then stops the scan.
		while (naoNotificadas.size() < limite) {
			Pageable pageable = PageRequest.of(pagina, BUSCA_LOTE);
			List<Venda> candidatas = vendaRepository
				.findByEstadoAndDataVendaGreaterThanEqualOrderByIdAsc(
					estado,
					dataMinima,
					pageable);

			if (candidatas.isEmpty()) {
				break;
			}

			// The registry is queried once per page with all of that page's ids, not once per
			// sale.
			List<Long> idsCandidatas = candidatas.stream()
				.map(Venda::getId)
				.collect(Collectors.toList());

			Set<Long> jaNotificados = notificacaoService.buscarJaNotificados(
				"VENDA",
				estado,
				idsCandidatas);

			for (Venda v : candidatas) {
				if (jaNotificados.contains(v.getId())) {
					continue;
				}

				// carrega as colecoes lazy ainda dentro da transacao
				int totalItens = v.getItens().size();
				int totalPagamentos = v.getPagamentos().size();

				naoNotificadas.add(v);
				if (naoNotificadas.size() >= limite) {
					break;
				}
			}

			// A page shorter than BUSCA_LOTE is the last one, so stopping here saves a query that
			// would come back empty.
			if (candidatas.size() < BUSCA_LOTE) {
				break;
			}
			pagina++;
		}

		return naoNotificadas;
	}

	@Transactional
	public List<Venda> buscarUltimas(String estado, int qtd) {
		if (estado == null || qtd <= 0) {
			return Collections.emptyList();
		}

		// Copied into an ArrayList so the sort below works whatever list type the repository
		// returns.
		List<Venda> vendas = new ArrayList<>(vendaRepository
			.findByEstadoOrderByIdDesc(estado, PageRequest.of(0, qtd)));

		// carrega as colecoes lazy ainda dentro da transacao
		for (Venda v : vendas) {
			int totalItens = v.getItens().size();
			int totalPagamentos = v.getPagamentos().size();
		}

		// The newest qtd sales are fetched by descending id and then returned ascending: with qtd
		// 3 and ids 10, 9, 8 the result is 8, 9, 10.
		vendas.sort(Comparator.comparing(Venda::getId));
		return vendas;
	}

    public void marcarComoNotificadas(List<Venda> vendas) {
        if (vendas == null || vendas.isEmpty()) return;
        for (Venda v : vendas) {
            // Estado is stored in upper case, or as an empty string when the sale has none;
            // registrar skips keys already present, so marking a sale twice is harmless.
            notificacaoService.registrar("VENDA", v.getId(),
                    v.getEstado() != null ? v.getEstado().toUpperCase() : "");
        }
    }
}
