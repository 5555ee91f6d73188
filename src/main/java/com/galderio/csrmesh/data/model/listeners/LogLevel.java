package com.galderio.csrmesh.data.model.listeners;

/**
 * Mesh log levels, least first: LocalLog compares ordinals.
 */
public enum LogLevel {
    NONE,
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    VERBOSE
}
