/*
 * Reads sales of one estado in pages: oldest first by id from a start time, or newest first by id.
 * The Pageable decides how many rows come back.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.Venda;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface VendaRepository extends JpaRepository<Venda, Long> {
    
    List<Venda> findByEstadoAndDataVendaGreaterThanEqualOrderByIdAsc(String estado, LocalDateTime dataVenda, Pageable pageable);
     

    List<Venda> findByEstadoOrderByIdDesc(String estado, Pageable pageable);
    
}
