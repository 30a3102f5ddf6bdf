package fr.ac6.mcu.ide.core;

/**
 * A board that the IDE knows: its name, its MCU's name and its OpenOCD board script
 */
public record Board(String name, String mcu, String script) {
}
