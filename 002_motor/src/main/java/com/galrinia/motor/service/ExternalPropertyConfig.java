/*
 * Registers config.properties from the JVM working directory as a Spring property source, the same
 * file FileConfigService reads and rewrites.
 */
package com.galrinia.motor.service;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource("file:${user.dir}/config.properties")
public class ExternalPropertyConfig {
}
