package outcome;

import java.io.Serializable;

/* The failed outcome of a background call: the Throwable it caught. Anything else is a success value. */
public final class FailureResult implements Serializable {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
