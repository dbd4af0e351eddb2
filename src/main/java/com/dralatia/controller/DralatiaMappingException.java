/*
 * Defines an empty checked exception that carries only what Exception provides.
 */
package com.dralatia.controller;

/**
 * Exception is Serializable, so this silences the missing serialVersionUID warning.
 */
@SuppressWarnings("serial")
public class DralatiaMappingException extends Exception {

}
