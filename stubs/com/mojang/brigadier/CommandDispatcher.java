// Stand-in for Brigadier's CommandDispatcher: literal commands only.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> commands = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.put(command.getLiteral(), command);
    }

    public int execute(String input, S source) {
        LiteralArgumentBuilder<S> command = commands.get(input.trim());
        // Unknown or denied input prints a line and returns 0 here; Brigadier throws
        // CommandSyntaxException instead.
        if (command == null || !command.getRequirement().test(source)) {
            System.out.println("Unknown command: " + input);
            return 0;
        }
        return command.getCommand().run(new CommandContext<>(source));
    }
}
