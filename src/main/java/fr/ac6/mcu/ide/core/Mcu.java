package fr.ac6.mcu.ide.core;

/**
 * An MCU that the IDE knows: its name and its OpenOCD target (target/<target>.cfg)
 */
public record Mcu(String name, String target) {
}
