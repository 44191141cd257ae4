// Stand-in for the terminal service class (outside library, not rebuilt): only a type for Engine.getTerminalManager, which returns null.
package org.connectbot.service;

public class TerminalManager {
}
