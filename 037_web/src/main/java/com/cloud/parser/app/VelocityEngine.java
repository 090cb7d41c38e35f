package com.cloud.parser.app;

import org.apache.velocity.runtime.RuntimeInstance;

/**
 * The Velocity 1.7 engine with addDirective(Directive) callable on it: Velocity's own
 * VelocityEngine keeps its RuntimeInstance private, so this one is the RuntimeInstance.
 */
public class VelocityEngine extends RuntimeInstance {
}
