package com.bravetor.soar;

import com.is2t.product.error.ErrorHandler;
import com.is2t.product.error.ProductError;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the errors reported during a load and prints them to the error stream.
 */
public class SoarErrorHandler implements ErrorHandler {
    private final List<String> errors = new ArrayList<>();
    private boolean printErrors = true;

    public void setPrintErrors(boolean printErrors) {
        this.printErrors = printErrors;
    }

    @Override
    public void error(ProductError error) {
        report("error: " + error.getMessage());
    }

    @Override
    public void errorAt(String path, ProductError error) {
        report(path + ": error: " + error.getMessage());
    }

    @Override
    public void fatal(ProductError error) {
        report("fatal error: " + error.getMessage());
    }

    private void report(String message) {
        errors.add(message);
        if (printErrors) {
            System.err.println(message);
        }
    }

    @Override
    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /** Returns the messages of the errors reported so far. */
    public List<String> getErrors() {
        return errors;
    }
}
