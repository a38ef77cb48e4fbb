package com.galrinia.motor.repository.local;

import com.galrinia.motor.model.local.ConfigAppEntity;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * Repositório JPA para persistência da ConfigAppEntity no banco H2 local.
 */
@Repository
public interface ConfigAppEntityRepository extends JpaRepository<ConfigAppEntity, Long> {
}
