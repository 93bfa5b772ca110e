/*
 * Holds two flags, in use and showed, built through an inner Builder. newBuilder creates one
 * instance and the Builder writes straight into it, so build returns that same object rather than
 * a copy.
 */
package com.cyralia.onepulse.events;

public class CodeInputNewStatus {
    private boolean isInUse;
    private boolean isShowed;

    private CodeInputNewStatus() {
    }

    public boolean isInUse() {
        return isInUse;
    }

    public void setInUse(boolean inUse) {
        isInUse = inUse;
    }

    public boolean isShowed() {
        return isShowed;
    }

    public void setShowed(boolean showed) {
        isShowed = showed;
    }

    public static Builder newBuilder() {
        // An inner Builder needs an enclosing instance, so the status object is made first; build
        // called twice returns that object both times.
        return new CodeInputNewStatus().new Builder();
    }

    public class Builder {

        private Builder() {
        }

        public Builder setInUse(boolean inUse) {
            CodeInputNewStatus.this.isInUse = inUse;
            return this;
        }

        public Builder setShowed(boolean showed) {
            CodeInputNewStatus.this.isShowed = showed;
            return this;
        }

        public CodeInputNewStatus build() {
            return CodeInputNewStatus.this;
        }
    }
}
