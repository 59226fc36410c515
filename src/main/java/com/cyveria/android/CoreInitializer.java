package com.cyveria.android;

/**
 * Created once by CyveriaCore's static initialiser. Nothing in this build needs setting up at that
 * point; it must not throw, or CyveriaCore could not load.
 */
final class CoreInitializer {
}
