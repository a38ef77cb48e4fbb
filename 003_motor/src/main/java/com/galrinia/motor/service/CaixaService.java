package com.galrinia.motor.service;

import com.galrinia.motor.model.Caixa;
import com.galrinia.motor.repository.CaixaRepository;

import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CaixaService {

    private final CaixaRepository caixaRepository;

    public CaixaService(CaixaRepository caixaRepository) {
        this.caixaRepository = caixaRepository;
    }

    /**
     * Retorna registros de Caixa ainda não notificados até a dataLimite.
     */
    public List<Caixa> buscarCaixasNaoNotificadosAte(LocalDate dataLimite) {
        return caixaRepository.buscarNaoNotificadosPorData(dataLimite);
    }

    /** Marca a abertura como notificada para os IDs informados (batch). */
    public void marcarAberturasComoNotificadas(List<Long> ids) {
        if (ids != null && !ids.isEmpty()) {
            caixaRepository.marcarAberturaComoNotificado(ids);
        }
    }

    /** Marca o fechamento como notificado para os IDs informados (batch). */
    public void marcarFechamentosComoNotificados(List<Long> ids) {
        if (ids != null && !ids.isEmpty()) {
            caixaRepository.marcarFechamentoComoNotificado(ids);
        }
    }
}
