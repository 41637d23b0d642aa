package com.ixtenix.funnetworks.exceptions;

import java.io.PrintWriter;

/**
 * An error reported by the game engine: its description and the engine's own stack text, which
 * printStackTrace writes in place of the Java stack.
 */
public class EngineException extends Exception {

    private final String engineStackTrace;

    private EngineException(String description, String engineStackTrace) {
        super(description);
        this.engineStackTrace = engineStackTrace;
    }

    public static EngineException getEngineException(String description, String stackTrace) {
        return new EngineException(description, stackTrace);
    }

    @Override
    public void printStackTrace(PrintWriter writer) {
        writer.println(this);
        writer.println(engineStackTrace);
    }
}
