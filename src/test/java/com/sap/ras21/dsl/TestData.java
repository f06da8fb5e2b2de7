package com.sap.ras21.dsl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import example.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/** The sample CMS data, edited copies of it, and runs of the example host. */
final class TestData {
    static final Path SAMPLE = Path.of("example/cms.json");

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final AtomicInteger EDITS = new AtomicInteger();

    private TestData() {
    }

    /** Runs the example host on the CMS data and returns what it printed. */
    static String run(Path cms, String... args) throws Exception {
        final String[] all = new String[args.length + 1];
        all[0] = cms.toString();
        System.arraycopy(args, 0, all, 1, args.length);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ExampleHost.run(all, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static String run(String... args) throws Exception {
        return run(SAMPLE, args);
    }

    /** A copy of the sample data with the edit applied to its root. */
    static Path variant(Consumer<ObjectNode> edit) throws IOException {
        final ObjectNode root = (ObjectNode) JSON.readTree(SAMPLE.toFile());
        edit.accept(root);
        final Path file = Files.createTempFile("cms", ".json");
        file.toFile().deleteOnExit();
        JSON.writeValue(file.toFile(), root);
        return file;
    }

    /**
     * The object with that id, given a new, later SI_UPDATE_TS as the CMS does when an object
     * changes, so that a snapshot of the edited data is told apart from one of the sample.
     */
    static ObjectNode object(ObjectNode root, int id) {
        for (JsonNode object : root.withArray("objects")) {
            if (object.path("SI_ID").asInt() == id) {
                ((ObjectNode) object).put("SI_UPDATE_TS",
                        Instant.parse("2030-01-01T00:00:00Z").plusSeconds(EDITS.incrementAndGet()).toString());
                return (ObjectNode) object;
            }
        }
        throw new IllegalArgumentException("No object " + id);
    }
}
