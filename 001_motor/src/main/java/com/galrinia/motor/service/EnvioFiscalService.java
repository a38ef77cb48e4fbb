/*
 * Picks the fiscal records to send and sends them to Moeda Clip as a single batch. enviarPendentes
 * builds one list, first from the NF-e search and then, for eGestor systems only, from the legacy
 * search. The list holds only fiscals whose sale is registered as sent with status FECHADA or
 * CANCELADA and which are not yet registered in their current status. enviarLote writes a history
 * entry for every attempt, but writes registry entries only when the response is ok, so items in a
 * failed batch come up again next cycle. The method is synchronized, so one instance never runs
 * two cycles at the same time.
 */
package com.galrinia.motor.service;

import com.galrinia.motor.integracao.MoedaClipClient;
import com.galrinia.motor.integracao.MoedaClipException;
import com.galrinia.motor.integracao.dto.FiscalDTO;
import com.galrinia.motor.integracao.dto.IngestResponse;
import com.galrinia.motor.integracao.origem.FiscalOrigem;
import com.galrinia.motor.model.ConfigApp;
import com.galrinia.motor.service.local.EnvioHistoricoService;
import com.galrinia.motor.service.local.EnvioRegistroService;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Envia registros fiscais ao Moeda Clip.
 */
@Service
public class EnvioFiscalService {

   private static final Logger log = LoggerFactory.getLogger(EnvioFiscalService.class);
   private static final String TIPO_VENDA = "VENDA";
   private static final String TIPO_FISCAL = "FISCAL";
   /**
    * Page size for origin queries; a page shorter than this means the origin has no more rows.
    */
   private static final int PAGINA = 300;
   /**
    * Writes the offset as a sign plus hours and minutes, for example -03:00, after the seconds.
    */
   private static final DateTimeFormatter ISO_OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

   private final ConfigApp config;
   private final VendaOrigemService vendaOrigemService;
   private final EnvioRegistroService registroService;
   private final EnvioHistoricoService historicoService;
   private final MoedaClipClient client;

   public EnvioFiscalService(ConfigApp config, VendaOrigemService vendaOrigemService,
                             EnvioRegistroService registroService,
                             EnvioHistoricoService historicoService,
                             MoedaClipClient client) {
      this.config = config;
      this.vendaOrigemService = vendaOrigemService;
      this.registroService = registroService;
      this.historicoService = historicoService;
      this.client = client;
   }

   /** Envia fiscais pendentes ainda nao enviados no status atual. */
   public synchronized int enviarPendentes() throws MoedaClipException {
      // Unset window defaults to 3 days back from now.
      int dias = config.getDiasBuscarRegistros() != null ? config.getDiasBuscarRegistros() : 3;
      LocalDateTime inicio = LocalDateTime.now().minusDays(dias);
      // Clamps the batch size to 1..500: unset gives 100, 0 gives 1, 800 gives 500.
      int maxLote = Math.max(1, Math.min(config.getMaxVendasPorLote() != null ? config.getMaxVendasPorLote() : 100, 500));

      List<FiscalOrigem> pendentes = new ArrayList<>();
      // Fluxo principal: NF-e/NFC-e.
      coletarPendentes(pendentes, inicio, maxLote, false);

      // Fluxo LEGADO (so sistemas eGestor): soh entra pra completar o lote.
      if (config.isEgestor() && pendentes.size() < maxLote) {
         coletarPendentes(pendentes, inicio, maxLote, true);
      }

      if (pendentes.isEmpty()) {
         return 0;
      }
      return enviarLote(pendentes);
   }

   /**
    * Pagina candidatos a fiscal e acumula em {@code destino} ate bater {@code limite},
    * que so considera a venda correspondente JA enviada como FECHADA/CANCELADA e o
    * fiscal ainda nao enviado nesse status. Com {@code legado=false} usa a busca de
    * NF-e (principal); com {@code legado=true} usa o backfill eGestor.
    */
   private void coletarPendentes(List<FiscalOrigem> destino, LocalDateTime inicio, int limite, boolean legado) {
      // Offset starts at 0 again for each flow.
      int offset = 0;
      while (destino.size() < limite) {
         List<FiscalOrigem> pagina = legado
                 ? vendaOrigemService.buscarFiscaisLegadoEgestor(inicio, offset, PAGINA)
                 : vendaOrigemService.buscarFiscaisNfe(inicio, offset, PAGINA);
         if (pagina.isEmpty()) {
            break;
         }
         List<Long> ids = pagina.stream().map(FiscalOrigem::getIdVenda).collect(Collectors.toList());
         // Merges two lookups, so a sale counts as sent if it is registered under either status.
         Set<Long> vendasEnviadas = new HashSet<>(registroService.buscarJaEnviados(TIPO_VENDA, "FECHADA", ids));
         vendasEnviadas.addAll(registroService.buscarJaEnviados(TIPO_VENDA, "CANCELADA", ids));
         for (FiscalOrigem f : pagina) {
            // Skips a fiscal until its sale is in the registry, so the fiscal never goes ahead of
            // its sale.
            if (!vendasEnviadas.contains(f.getIdVenda())) {
               continue;
            }
            // Upper-cased so this key matches the one enviarLote writes to the registry.
            String status = f.getStatusMoedaClip().toUpperCase();
            if (registroService.jaEnviado(TIPO_FISCAL, f.getIdVenda(), status)) {
               continue;
            }
            destino.add(f);
            // Stops partway through a page; the page's unchecked items are found again next cycle.
            if (destino.size() >= limite) {
               break;
            }
         }
         if (pagina.size() < PAGINA) {
            break;
         }
         // Moves ahead by a full page whether or not its items were taken.
         offset += PAGINA;
      }
   }

   private int enviarLote(List<FiscalOrigem> pendentes) throws MoedaClipException {
      List<FiscalDTO> payload = pendentes.stream().map(this::montarFiscal).collect(Collectors.toList());

      try {
         MoedaClipClient.Chamada chamada = client.enviarFiscal(payload);
         IngestResponse resp = client.interpretarIngest(chamada);
         // Registra o envio no historico, mesmo quando rejeitado.
         historicoService.registrar(TIPO_FISCAL, null, pendentes.size(),
               chamada.getPayload(), chamada.getResposta(), resp.isOk(), resp.isOk() ? null : resp.getError());
         if (!resp.isOk()) {
            // A rejected batch registers nothing, so the same fiscals are picked again next cycle.
            return 0;
         }

         // Registra cada fiscal enviado, POR PAR ref_id=idVenda + ESTADO=status fiscal.
         for (FiscalOrigem f : pendentes) {
            // Registry key is the sale id plus the upper-cased fiscal status, so a later status
            // change makes the fiscal pending again.
            registroService.registrar(TIPO_FISCAL, f.getIdVenda(), f.getStatusMoedaClip().toUpperCase());
         }
         // Items reported as not found were still registered as sent above.
         if (resp.getNotFound() != null && resp.getNotFound() > 0) {
            log.warn("Fiscal: {} registro(s) sem venda correspondente no Moeda Clip (serao normalizados nos proximos ciclos).",
                  resp.getNotFound());
         }
         log.info("Fiscal: {} registro(s) enviados.", pendentes.size());
         return pendentes.size();
      } catch (MoedaClipException e) {
         // On a client error the payload is serialized again for history and the error body is
         // stored, then the exception is passed on with nothing registered.
         historicoService.registrar(TIPO_FISCAL, null, pendentes.size(),
               client.toJson(payload), e.getCorpo(), false, e.getMessage());
         throw e;
      }
   }

   private FiscalDTO montarFiscal(FiscalOrigem f) {
      FiscalDTO dto = new FiscalDTO();
      dto.setExternalId(String.valueOf(f.getIdVenda()));
      dto.setStatus(f.getStatusMoedaClip());
      dto.setModel(f.getModelo());
      dto.setNumber(f.getNumero());
      dto.setKey(f.getChave());
      if (f.getDataEmissao() != null) {
         // Reads the local emission time in the system default zone to get its offset; issuedAt
         // stays unset when there is no emission date.
         dto.setIssuedAt(f.getDataEmissao().atZone(ZoneId.systemDefault()).toOffsetDateTime().format(ISO_OFFSET));
      }
      return dto;
   }
}
