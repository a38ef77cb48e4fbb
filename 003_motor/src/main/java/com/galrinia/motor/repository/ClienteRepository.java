/*
 * Looks up a client by mobile number; the Optional is empty when no row matches.
 */
package com.galrinia.motor.repository;

import com.galrinia.motor.model.Cliente;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ClienteRepository extends JpaRepository<Cliente, Long> {
    Optional<Cliente> findByCelular(String celular);
}
