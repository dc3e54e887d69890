package org.bukkit.command;

/** Stand-in for the Paper server API: a command that a sender can type. */
public abstract class Command {
}
