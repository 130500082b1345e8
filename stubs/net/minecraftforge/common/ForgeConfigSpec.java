// Stand-in for Forge's ForgeConfigSpec: int values that hold their default until a toml file is loaded.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgeConfigSpec {
    private static final Pattern LINE = Pattern.compile("\\s*\"?([^\"=]+?)\"?\\s*=\\s*(\\S+)\\s*");

    private final List<IntValue> values;

    private ForgeConfigSpec(List<IntValue> values) {
        this.values = values;
    }

    /** Sets each value from its `"path" = value` line in the file, or back to its default when the line or file is absent. */
    public void load(Path file) throws IOException {
        values.forEach(value -> value.current = value.defaultValue);
        if (!Files.exists(file)) return;
        for (String line : Files.readAllLines(file)) {
            final Matcher matcher = LINE.matcher(line);
            if (!matcher.matches()) continue;
            for (IntValue value : values) {
                if (value.path.equals(matcher.group(1))) value.current = Integer.parseInt(matcher.group(2));
            }
        }
    }

    public static class Builder {
        private final List<IntValue> values = new ArrayList<>();

        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            final IntValue value = new IntValue(path, defaultValue);
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }
    }

    public static class IntValue {
        private final String path;
        private final int defaultValue;
        private volatile int current;

        private IntValue(String path, int defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.current = defaultValue;
        }

        public Integer get() {
            return current;
        }
    }
}
