package com.daldarel.multiwii.shared;

import java.util.List;

/**
 * The frame-config list the CLI downloads: each config is a named set of CLI commands.
 */
public class FrameConfigs {
    private List<Config> configs;

    public List<Config> getConfigs() {
        return configs;
    }

    public static class Config {
        private String name;
        private String description;
        private int hidden;
        private String commands;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getHidden() {
            return hidden;
        }

        public String getCommands() {
            return commands;
        }
    }
}
