package com.galrinia.motor.repository;

import com.galrinia.motor.model.Venda;
import com.galrinia.motor.model.dto.CaixaDiaDTO;
import com.galrinia.motor.model.dto.FechamentoCalculadoDTO;
import com.galrinia.motor.model.dto.FormaPagamentoDTO;
import com.galrinia.motor.model.dto.ItemVendidoDTO;
import com.galrinia.motor.model.dto.VendaAuditoriaDTO;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

public interface VendaRepository extends JpaRepository<Venda, Long> {

    // LIMITADO AS 100 PRIMEIRAS
    // RECUPERA AS PENDENTES DE SINCRONIZACAO COM ELEGIBILIDADE JA CALCULADA
    List<Venda> findFirst100ByEstadoAndSincronizadoIsFalseAndScanntechPromocaoIsTrueAndErroEnvioScanntechIsFalse(String estado);

    // Pendentes de uma nova tentativa automatica de envio
    @Query("SELECT v FROM Venda v WHERE v.erroEnvioScanntech = true AND v.scanntechErroReenvio = false AND v.scanntechErro400 = false AND NOT (v.sincronizado = true AND (v.estado = 'FECHADA' OR v.sincronizadoCancelada = true)) AND (v.dataFechamento >= :limite OR CAST(v.dataFechamento AS LocalDate) IN :datasSolicitadas) ORDER BY v.id")
    List<Venda> findPendentesDeNovaTentativa(LocalDateTime limite, List<LocalDate> datasSolicitadas, Pageable pageable);

    // Vendas do estado informado cujo cancelamento ainda nao foi comunicado a ScannTech
    List<Venda> findFirst100ByEstadoAndSincronizadoCanceladaIsFalseAndScanntechPromocaoIsTrueAndErroEnvioScanntechIsFalse(String estado);

    // Sincronizadas, com cancelamento ainda nao comunicado e sem erro de envio
    List<Venda> findFirst100ByEstadoAndSincronizadoIsTrueAndSincronizadoCanceladaIsFalseAndScanntechPromocaoIsTrueAndErroEnvioScanntechIsFalse(String estado);

    // Atualiza o status para sincronizado=true
    // Armazena o json do envio e a data/hora
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.sincronizado = true, v.jsonEnvio=:json,v.dataHoraEnvioScanntech=current_timestamp WHERE v.id=:id")
    void marcarComoSincronizada(Long id, String json);
    
    // Erro ao enviar
    // Grava erro e json
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.erroEnvioScanntech=true, v.erroEnvioScanntechRetorno=:erro, v.jsonEnvio=:json WHERE v.id=:id")
    void marcarComErroAoEnviar(Long id, String erro, String json);

    // Coloca como sincronizada=false (por caixa e data) e limpa o envio
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.sincronizado = false,v.dataHoraEnvioScanntech=null,v.jsonEnvio=null WHERE DATE(v.dataFechamento)=:data AND v.caixa IN (SELECT c FROM Caixa c WHERE c.numero=:numero)")
    void marcarComoNaoSincronizadaByNumeroCaixaAndData(Integer numero, LocalDate data);

    // Marca a venda com erro 400 (rejeicao), gravando erro e json
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.erroEnvioScanntech=true, v.erroEnvioScanntechRetorno=:erro, v.jsonEnvio=:json,v.scanntechErro400=true WHERE v.id=:id")
    void marcarComErro400(Long id, String erro, String json);

    // Atualiza venda como "nao sincronizada"
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.sincronizado = false WHERE v.id=:id")
    void marcarComoNaoSincronizada(Long id);

    // Atualiza todas as vendas da data informada como nao sincronizadas
    @Transactional
    @Modifying
    @Query("UPDATE Venda AS v SET v.sincronizado = false,v.dataHoraEnvioScanntech=null,v.jsonEnvio=null WHERE DATE(v.dataFechamento)=:data")
    void marcarComoNaoSincronizadaByData(LocalDate data);
    
    // Marca o cancelamento como comunicado: grava json e data/hora do cancelamento e limpa o erro
    // (sincronizado permanece como estava, pois a venda foi enviada anteriormente)
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.sincronizadoCancelada = true,v.jsonEnvioCancelamento=:json,v.dataHoraEnvioCancelamentoScanntech=current_timestamp,v.erroEnvioScanntech=false,v.scanntechErroReenvio=false, v.erroEnvioScanntechRetorno=null WHERE v.id=:id")
    void marcarComoSincronizadaCancelada(Long id, String json);
    
    // Marca como sincronizada apos erro: grava json e data/hora do envio e limpa o erro
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.sincronizado = true,v.jsonEnvio=:json,v.dataHoraEnvioScanntech=current_timestamp,v.erroEnvioScanntech=false,v.scanntechErroReenvio=false, v.erroEnvioScanntechRetorno=null WHERE v.id=:id")
    void marcarComoSincronizadaPosErro(Long id, String json);

    // Readequa para reprocessamento a fila de pendentes (erro, reprocessar e erro 400)
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.sincronizado = false, v.sincronizadoCancelada = false, v.erroEnvioScanntech = false, v.scanntechErroReenvio = false, v.scanntechErro400 = false, v.erroEnvioScanntechRetorno = null WHERE v.id IN :ids AND v.estado IN ('FECHADA', 'CANCELADA') AND v.sincronizado = false")
    int prepararReprocessamento(List<Long> ids);

    // Readequa apenas o cancelamento das vendas aceitas selecionadas
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.sincronizadoCancelada = false, v.erroEnvioScanntech = false, v.scanntechErroReenvio = false, v.scanntechErro400 = false, v.erroEnvioScanntechRetorno = null WHERE v.id IN :ids AND v.estado = 'CANCELADA' AND v.sincronizado = true AND v.sincronizadoCancelada = false")
    int prepararReenvioCancelamento(List<Long> ids);

    // Readequa o reenvio completo das vendas aceitas selecionadas (limpa a posicao do envio)
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.sincronizado = false, v.sincronizadoCancelada = false, v.erroEnvioScanntech = false, v.scanntechErroReenvio = false, v.scanntechErro400 = false, v.erroEnvioScanntechRetorno = null WHERE v.id IN :ids AND v.sincronizado = true AND (v.estado = 'FECHADA' OR (v.estado = 'CANCELADA' AND v.sincronizadoCancelada = true))")
    int prepararReenvioDeAceitas(List<Long> ids);

    // Readequa para reprocessamento todas as vendas elegiveis do periodo
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.sincronizado = false, v.sincronizadoCancelada = false, v.erroEnvioScanntech = false, v.scanntechErroReenvio = false, v.scanntechErro400 = false, v.erroEnvioScanntechRetorno = null WHERE v.dataFechamento >= :inicio AND v.dataFechamento < :fim AND v.estado IN ('FECHADA', 'CANCELADA') AND v.scanntechPromocao = true")
    int prepararReprocessamentoPorPeriodo(java.time.LocalDateTime inicio, java.time.LocalDateTime fim);

    // Marca as vendas informadas (fechadas ou canceladas) como elegiveis a ScannTech
    @Transactional
    @Modifying
    @Query("UPDATE Venda v SET v.scanntechPromocao = true WHERE v.id IN :ids AND v.estado IN ('FECHADA', 'CANCELADA')")
    int marcarComoElegivelScanntech(List<Long> ids);

    // Busca as vendas para a auditoria (um select leve com a posicao de cada uma)
    @Query(value = "SELECT v.id AS \"id\", c.numero AS \"caixa\", v.dt_venda AS \"dataVenda\", v.estado_venda AS \"estado\", v.valor_liquido AS \"total\", v.scanntech_promocao AS \"elegivel\", v.scanntech_promocao_sincronizado AS \"sincronizado\", v.scanntech_promocao_sincronizado_cancelada AS \"sincronizadoCancelada\", v.erro_envio_scanntech AS \"erro\", v.scanntech_erro_400 AS \"erro400\", v.scanntech_erro_reenvio AS \"erroReenvio\", v.erro_envio_scanntech_retorno AS \"retorno\", v.data_hora_envio_scanntech AS \"dataEnvio\", (SELECT COUNT(*) FROM venda_pagamento p WHERE p.idvenda = v.id) AS \"qtdPagamentos\" FROM venda v LEFT JOIN caixa c ON c.id = v.idcaixa WHERE v.dt_venda >= :inicio AND v.dt_venda < :fim ORDER BY v.id", nativeQuery = true)
    List<VendaAuditoriaDTO> findAuditoriaPorPeriodo(LocalDateTime inicio, LocalDateTime fim);

    // Lista de IDs por faixa de cupom
    @Query("SELECT v.id FROM Venda v WHERE v.id BETWEEN :inicio AND :fim")
    List<Long> findIdsEntre(Long inicio, Long fim);

    // Caixa+dia com vendas pendentes de envio entre o inicio e o limite
    @Query(value = "SELECT DISTINCT c.numero AS \"numero\", CAST(v.dt_venda AS date) AS \"data\" FROM venda v JOIN caixa c ON c.id = v.idcaixa WHERE v.scanntech_promocao = true AND v.scanntech_promocao_sincronizado = false AND v.erro_envio_scanntech = false AND v.estado_venda IN ('FECHADA', 'CANCELADA') AND v.dt_venda >= :inicio AND v.dt_venda <= :limite", nativeQuery = true)
    List<CaixaDiaDTO> findCaixasDiasComVendasNaFila(LocalDateTime inicio, LocalDateTime limite);

    // Quantidade de vendas com erro 400 a partir de uma data/hora
    long countByScanntechErro400IsTrueAndDataFechamentoGreaterThanEqual(LocalDateTime inicio);

    // Pendentes de envio: fechadas ou canceladas, nao sincronizadas, elegiveis, sem erro e limitadas a DATA INICIAL!
    // A partir dela entram as do limite em diante ou as das datas solicitadas
    @Query("SELECT v FROM Venda v WHERE v.estado IN ('FECHADA', 'CANCELADA') AND v.sincronizado = false AND v.scanntechPromocao = true AND v.erroEnvioScanntech = false AND v.dataFechamento >= :inicio AND (v.dataFechamento >= :limite OR CAST(v.dataFechamento AS LocalDate) IN :datasSolicitadas) ORDER BY v.id")
    List<Venda> findPendentesDeEnvio(LocalDateTime inicio, LocalDateTime limite, List<LocalDate> datasSolicitadas, Pageable pageable);

    // Cancelamentos de vendas ja aceitas pendentes de comunicacao a ScannTech
    @Query("SELECT v FROM Venda v WHERE v.estado = 'CANCELADA' AND v.sincronizado = true AND v.sincronizadoCancelada = false AND v.scanntechPromocao = true AND v.erroEnvioScanntech = false AND v.dataFechamento >= :inicio AND (v.dataFechamento >= :limite OR CAST(v.dataFechamento AS LocalDate) IN :datasSolicitadas) ORDER BY v.id")
    List<Venda> findCancelamentosPendentes(LocalDateTime inicio, LocalDateTime limite, List<LocalDate> datasSolicitadas, Pageable pageable);

    // Total pendente de envio (mesmo criterio de findPendentesDeEnvio)
    @Query("SELECT COUNT(v) FROM Venda v WHERE v.estado IN ('FECHADA', 'CANCELADA') AND v.sincronizado = false AND v.scanntechPromocao = true AND v.erroEnvioScanntech = false AND v.dataFechamento >= :inicio AND (v.dataFechamento >= :limite OR CAST(v.dataFechamento AS LocalDate) IN :datasSolicitadas)")
    long countPendentesDeEnvio(LocalDateTime inicio, LocalDateTime limite, List<LocalDate> datasSolicitadas);

    // FECHAMENTO CALCULADO (caixa+dia) com quantidades e TOTAIS (liquido menos taxa de pagamento)
    // um select de agregacao, sem montar os cupons
    // So considera as vendas elegiveis a ScannTech
    @Query(value = "SELECT c.numero AS \"numero\", CAST(v.dt_venda AS date) AS \"data\", COUNT(*) AS \"quantidade\", SUM(CASE WHEN v.estado_venda = 'CANCELADA' THEN 1 ELSE 0 END) AS \"quantidadeCanceladas\", SUM(ROUND(v.valor_liquido - COALESCE(v.valor_total_taxa_pagamento, 0), 2)) AS \"total\", SUM(CASE WHEN v.estado_venda = 'CANCELADA' THEN ROUND(v.valor_liquido - COALESCE(v.valor_total_taxa_pagamento, 0), 2) ELSE 0 END) AS \"totalCancelado\" FROM venda v JOIN caixa c ON c.id = v.idcaixa WHERE v.scanntech_promocao = true AND v.estado_venda IN ('FECHADA', 'CANCELADA') AND v.dt_venda >= :inicio AND v.dt_venda < :fim GROUP BY c.numero, CAST(v.dt_venda AS date) ORDER BY 2, 1", nativeQuery = true)
    List<FechamentoCalculadoDTO> findTotaisFechamento(LocalDateTime inicio, LocalDateTime fim);

    // Formas de pagamento sem codigo Scanntech valido (fora de 9..15)
    @Query(value = "SELECT t.id || ' - ' || t.nome FROM tipo_pagamento t WHERE COALESCE(t.scanntech_idpagamento, 0) NOT IN (9, 10, 11, 12, 13, 14, 15) ORDER BY t.id", nativeQuery = true)
    List<String> findFormasPagamentoSemCodigoScanntech();

    // Mesmas formas, com id, nome e codigoScanntech
    @Query(value = "SELECT t.id AS \"id\", t.nome AS \"nome\", t.scanntech_idpagamento AS \"codigoScanntech\" FROM tipo_pagamento t WHERE COALESCE(t.scanntech_idpagamento, 0) NOT IN (9, 10, 11, 12, 13, 14, 15) ORDER BY t.id", nativeQuery = true)
    List<FormaPagamentoDTO> findFormasPagamentoSemCodigo();

    // CORRIGE o codigo Scanntech da forma de pagamento (cadastro), CONDICIONADO a ausencia!
    // Re-aplica nas linhas ainda sem codigo; nunca sobrescreve um codigo valido.
    // (codigo ausente = fora dos codigos 9..15)
    @Transactional
    @Modifying
    @Query(value = "UPDATE tipo_pagamento SET scanntech_idpagamento = :codigo WHERE id = :idTipo AND COALESCE(scanntech_idpagamento, 0) NOT IN (9, 10, 11, 12, 13, 14, 15)", nativeQuery = true)
    int corrigirCodigoScanntechDaForma(Long codigo, Long idTipo);

    // CORRIGE TAMBEM os pagamentos JA GRAVADOS dessa forma (nas vendas ainda NAO ACEITAS pela ScannTech, a partir do inicio)
    // As vendas ACEITAS ficam de fora
    // Condicionado a ausencia: codigo ja valido nunca e sobrescrito
    @Transactional
    @Modifying
    @Query(value = "UPDATE venda_pagamento SET scanntech_idpagamento = :codigo WHERE idtipo_pagamento = :idTipo AND COALESCE(scanntech_idpagamento, 0) NOT IN (9, 10, 11, 12, 13, 14, 15) AND idvenda IN (SELECT v.id FROM venda v WHERE v.dt_venda >= :inicio AND NOT (COALESCE(v.scanntech_promocao_sincronizado, false) AND (v.estado_venda = 'FECHADA' OR COALESCE(v.scanntech_promocao_sincronizado_cancelada, false))))", nativeQuery = true)
    int corrigirCodigoScanntechDosPagamentosNaoAceitos(Long codigo, Long idTipo, LocalDateTime inicio);

    // IDs da lista com data de fechamento A PARTIR do limite
    @Query("SELECT v.id FROM Venda v WHERE v.id IN :ids AND v.dataFechamento >= :limite")
    List<Long> findIdsComDataDesde(List<Long> ids, LocalDateTime limite);

    // Vendas elegiveis NAO aceitas pela ScannTech (FECHADA ou CANCELADA) a partir de uma data/hora
    // ou seja, qualquer que ainda NAO tenha sido enviada com sucesso no fluxo normal
    @Query("SELECT v.id FROM Venda v WHERE v.estado IN ('FECHADA', 'CANCELADA') AND v.scanntechPromocao = true AND v.dataFechamento >= :inicio AND NOT (v.sincronizado = true AND (v.estado = 'FECHADA' OR v.sincronizadoCancelada = true)) ORDER BY v.id")
    List<Long> findIdsNaoAceitosDesde(LocalDateTime inicio);

    // Identificacao da empresa (razao social e CNPJ)
    @Query(value = "SELECT razao_social || ' - CNPJ ' || cnpj FROM empresa ORDER BY id LIMIT 1", nativeQuery = true)
    String findIdentificacaoEmpresa();

    // Itens vendidos no PERIODO (somente vendas fechadas)
    // Inclui tambem os itens que NAO FORAM considerados na promocao (promocao = false), salvo quando somentePromocao
    @Query(value = "SELECT v.dt_venda AS \"data\", c.numero AS \"caixa\", v.id AS \"cupom\", vp.codigo AS \"codigoBarras\", vp.idproduto AS \"codigoInterno\", vp.descricao AS \"descricao\", vp.quantidade AS \"quantidade\", vp.preco_unidade AS \"unitario\", COALESCE(vp.valor_desconto, 0) AS \"desconto\", COALESCE(vp.scanntech_promocao_desconto, 0) AS \"descontoScanntech\", vp.valor_total_processado AS \"total\", COALESCE(vp.scanntech_promocao, false) AS \"promocao\", vp.scanntech_idpromocao AS \"idPromocao\", p.titulo AS \"promocaoTitulo\", p.tipo AS \"promocaoTipo\", (COALESCE(v.scanntech_promocao, false) AND COALESCE(v.scanntech_promocao_sincronizado, false)) AS \"aceito\" FROM venda_produto vp JOIN venda v ON v.id = vp.idvenda LEFT JOIN caixa c ON c.id = v.idcaixa LEFT JOIN (SELECT DISTINCT ON (idscanntech) idscanntech, titulo, tipo FROM scanntech_promocao ORDER BY idscanntech, id DESC) p ON p.idscanntech = vp.scanntech_idpromocao WHERE v.estado_venda = 'FECHADA' AND v.dt_venda >= :inicio AND v.dt_venda < :fim AND (:somentePromocao = false OR vp.scanntech_promocao = true) AND (:filtro = '' OR vp.codigo = :filtro OR CAST(vp.idproduto AS varchar) = :filtro OR UPPER(vp.descricao) LIKE :filtroDescricao) ORDER BY v.dt_venda, v.id, vp.id", nativeQuery = true)
    List<ItemVendidoDTO> findItensVendidos(LocalDateTime inicio, LocalDateTime fim, boolean somentePromocao, String filtro, String filtroDescricao);
}
