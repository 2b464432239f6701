/*
 * Declares a single action with no arguments, run through execute.
 */
package us.feras.motion.util;

public interface Block {
    void execute();
}
