/*
 * Fetches sold items for a date range through VendaRepository and aggregates them into summaries,
 * grouped either by barcode and description or by promotion label. Both groupings go through
 * resumir, which sums quantities, totals and discounts per group, splits accepted from not
 * accepted items and sorts by quantity, descending.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.model.dto.ItemVendidoDTO;
import com.galrinia.motor.model.dto.ResumoItemPromocao;
import com.galrinia.motor.repository.VendaRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class ScanntechItensService {

    private final VendaRepository vendaRepository;

    public List<ItemVendidoDTO> itens(LocalDate inicio, LocalDate fim, String filtro, boolean somentePromocao) {
        String termo = StringUtils.trimToEmpty(filtro);
        log.info("Consultando itens vendidos de {} a {} (filtro '{}', só promoção: {})", inicio, fim, termo, somentePromocao);
        // The upper bound is midnight after fim, so fim is included in full: from the 1st to the
        // 3rd queries from midnight of the 1st up to midnight of the 4th. The term is passed raw
        // and also as an uppercase LIKE pattern, where an empty filter becomes "%%".
        return vendaRepository.findItensVendidos(inicio.atStartOfDay(), fim.plusDays(1).atStartOfDay(),
            somentePromocao, termo, "%" + termo.toUpperCase() + "%");
    }

    public List<ResumoItemPromocao> resumoPorItem(List<ItemVendidoDTO> itens) {
        // Null barcode or description count as empty, and the same barcode with a different
        // description forms a separate group.
        return resumir(itens, i -> StringUtils.defaultString(i.getCodigoBarras()) + "|" + StringUtils.defaultString(i.getDescricao()));
    }

    public List<ResumoItemPromocao> resumoPorPromocao(List<ItemVendidoDTO> itens) {
        // Non-promotion items are dropped first, so every remaining group has a non-empty label.
        return resumir(itens.stream().filter(i -> Boolean.TRUE.equals(i.getPromocao())).collect(Collectors.toList()), ScanntechItensService::promocao);
    }

    /**
     * The label is the non-blank title plus the type in parentheses, else the positive idPromocao,
     * else generic text; non-promotion items get "".
     */
    public static String promocao(ItemVendidoDTO i) {
        if (!Boolean.TRUE.equals(i.getPromocao())) {
            return "";
        }
        return Optional.ofNullable(i.getPromocaoTitulo()).filter(StringUtils::isNotBlank)
            .map(t -> t + (i.getPromocaoTipo() != null ? " (" + i.getPromocaoTipo() + ")" : ""))
            .orElse(Optional.ofNullable(i.getIdPromocao()).filter(id -> id > 0)
                .map(id -> "Promoção Scanntech " + id + " (não está mais no cadastro local)")
                .orElse("Promoção Scanntech (sem id no item)"));
    }

    private List<ResumoItemPromocao> resumir(List<ItemVendidoDTO> itens, Function<ItemVendidoDTO, String> chave) {
        Map<String, List<ItemVendidoDTO>> grupos = itens.stream()
            .collect(Collectors.groupingBy(chave, LinkedHashMap::new, Collectors.toList()));
        // Sorted by summed quantity, descending; the sort is stable, so tied groups keep the order
        // in which they first appeared.
        return grupos.values().stream().map(this::resumo)
            .sorted(Comparator.comparing(ResumoItemPromocao::getQuantidade).reversed()).collect(Collectors.toList());
    }

    private ResumoItemPromocao resumo(List<ItemVendidoDTO> grupo) {
        // Barcode, description and label come from the group's first item; groupingBy never
        // creates an empty group.
        ItemVendidoDTO primeiro = grupo.get(0);
        Predicate<ItemVendidoDTO> aceito = i -> Boolean.TRUE.equals(i.getAceito());
        return ResumoItemPromocao.builder()
            .codigoBarras(primeiro.getCodigoBarras()).descricao(primeiro.getDescricao()).promocao(promocao(primeiro))
            .quantidade(soma(grupo.stream().map(ItemVendidoDTO::getQuantidade)))
            .cupons(grupo.stream().map(ItemVendidoDTO::getCupom).distinct().count())
            .total(soma(grupo.stream().map(ItemVendidoDTO::getTotal)))
            .desconto(soma(grupo.stream().map(ItemVendidoDTO::getDesconto)))
            .descontoScanntech(soma(grupo.stream().map(ItemVendidoDTO::getDescontoScanntech)))
            .quantidadeAceita(soma(grupo.stream().filter(aceito).map(ItemVendidoDTO::getQuantidade)))
            .quantidadeNaoAceita(soma(grupo.stream().filter(aceito.negate()).map(ItemVendidoDTO::getQuantidade)))
            .cuponsNaoAceitos(grupo.stream().filter(aceito.negate()).map(ItemVendidoDTO::getCupom).distinct().count())
            .build();
    }

    private static BigDecimal soma(Stream<BigDecimal> valores) {
        // Null values are skipped, and an empty stream gives BigDecimal.ZERO, so no sum is ever
        // null.
        return valores.filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
