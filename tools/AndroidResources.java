/*
 * Unpacks AAR dependencies for a Maven build, links their resources with the library's through
 * aapt, and compiles R classes from the result. main reads key=value arguments and first asks aapt
 * for the framework's attribute names, because fixResources filters styleables against them. It
 * then unpacks every AAR, which fills two shared sets: rReferences with packages whose R is read
 * by class bytes, and removedAttrs with styleable attributes that were dropped. Only after all
 * AARs are unpacked does it run aapt, which writes R.txt. writeAndCompileR then reads R.txt and
 * consumes both sets.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.tools.ToolProvider;

/**
 * Build step of the library (run by the pom in generate-sources). Maven puts no AAR on a class
 * path, so this unpacks each AAR's classes into target/classes (test-only AARs into
 * target/test-classes), links the library's and the AARs' resources with aapt into
 * target/resources.ap_ for Robolectric, and compiles an R class for the library, for the extra
 * packages given and for every AAR package whose classes read its R.
 *
 * Arguments: target=DIR manifest=FILE res=DIR,DIR packages=PKG,PKG aapt=CMD framework=APK
 */
public class AndroidResources {

    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Class bytes hold internal names such as a/b/R$id; this captures the part before /R$, for
     * example "a/b".
     */
    private static final Pattern R_REFERENCE = Pattern.compile("([A-Za-z0-9_/$]+)/R\\$");
    /**
     * A macro body may not contain '<', so a macro with nested markup is neither collected nor
     * removed.
     */
    private static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    private static final Pattern ANDROID_ATTR = Pattern.compile("<attr name=\"android:([A-Za-z0-9_]+)\"[^>]*/>");
    /**
     * DOTALL lets the lazy body span lines, and the lazy match ends at the first closing tag.
     */
    private static final Pattern STYLEABLE = Pattern.compile("<declare-styleable name=\"([^\"]+)\">(.*?)</declare-styleable>", Pattern.DOTALL);
    /**
     * In a folder name such as values-v31 this captures 31.
     */
    private static final Pattern NEWER_API = Pattern.compile("-v(\\d+)");

    public static void main(String[] args) throws Exception {
        Map<String, String> arg = new HashMap<>();
        for (String a : args) {
            // The split is at the first '=', so a value may itself contain '='. An argument
            // without '=' throws, because indexOf returns -1, and a repeated key keeps its last
            // value.
            arg.put(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
        }
        Path target = Path.of(arg.get("target"));
        Path classes = target.resolve("classes");
        Set<String> frameworkAttrs = frameworkAttrs(arg.get("aapt"), arg.get("framework"));

        // Keyed by AAR file name. A value is null when the AAR's manifest has no package
        // attribute.
        Map<String, String> aarPackages = new TreeMap<>();
        Set<String> rReferences = new TreeSet<>();
        Set<String> removedAttrs = new TreeSet<>();
        List<Path> aarRes = new ArrayList<>();
        for (Path aar : list(target.resolve("aar-files"))) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path res = target.resolve("aar-res").resolve(name);
            aarPackages.put(name, unpack(aar, classes, res, rReferences));
            if (Files.isDirectory(res)) {
                fixResources(res, frameworkAttrs, removedAttrs);
                aarRes.add(res);
            }
        }
        // A test AAR that is also in aar-files is skipped, since its classes are already in
        // classes. A test AAR's resources are never linked.
        for (Path aar : list(target.resolve("aar-test-files"))) {
            if (!Files.exists(target.resolve("aar-files").resolve(aar.getFileName()))) {
                unpack(aar, target.resolve("test-classes"), null, rReferences);
            }
        }
        // Material and AppCompat override what the libraries below them define.
        aarRes.sort(Comparator.comparingInt(AndroidResources::rank).thenComparing(Comparator.naturalOrder()));

        // aapt v1 gives precedence to the first -S directory that defines a resource.
        // --auto-add-overlay lets later directories add new names, and --output-text-symbols
        // writes the R.txt read by writeAndCompileR.
        List<String> aapt = new ArrayList<>(List.of(arg.get("aapt"), "package", "-f", "--auto-add-overlay",
                "--no-version-vectors", "-M", arg.get("manifest"), "-I", arg.get("framework"),
                "-F", target.resolve("resources.ap_").toString(), "-J", target.resolve("aapt-r-java").toString(),
                "--output-text-symbols", target.resolve("rtxt").toString()));
        Files.createDirectories(target.resolve("aapt-r-java"));
        Files.createDirectories(target.resolve("rtxt"));
        // The library's own res directories go before every AAR's, so they take precedence.
        for (String res : arg.get("res").split(",")) {
            aapt.addAll(List.of("-S", res));
        }
        for (Path res : aarRes) {
            aapt.addAll(List.of("-S", res.toString()));
        }
        // A nonzero exit stops the build before R.txt is read.
        run(aapt);

        Set<String> packages = new TreeSet<>(List.of(arg.get("packages").split(",")));
        Matcher manifest = PACKAGE.matcher(Files.readString(Path.of(arg.get("manifest"))));
        // A manifest without package= makes group(1) throw IllegalStateException.
        manifest.find();
        packages.add(manifest.group(1));
        for (String aarPackage : aarPackages.values()) {
            // An AAR gets an R class only if some unpacked class named its R. For example, package
            // a.b qualifies when the bytes contained "a/b/R$".
            if (aarPackage != null && rReferences.contains(aarPackage.replace('.', '/'))) {
                packages.add(aarPackage);
            }
        }
        writeAndCompileR(target, classes, packages, removedAttrs);
    }

    /**
     * Lower ranks sort first and so win in aapt. Material (0) therefore overrides both AppCompat
     * artifacts, and every other AAR ranks 3 and is ordered by path.
     */
    private static int rank(Path res) {
        String name = res.getFileName().toString();
        if (name.equals("com.google.android.material.material")) return 0;
        if (name.equals("androidx.appcompat.appcompat")) return 1;
        if (name.equals("androidx.appcompat.appcompat-resources")) return 2;
        return 3;
    }

    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> files = Files.list(dir)) {
            // Returns the .aar files sorted, or an empty list when the directory is missing.
            return files.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Unpacks an AAR: its jars into classesDir, its res into resDir. Returns its manifest package. */
    private static String unpack(Path aar, Path classesDir, Path resDir, Set<String> rReferences) throws IOException {
        // This stays null when the AAR has no AndroidManifest.xml or its manifest has no package
        // attribute.
        String aarPackage = null;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    // The nested ZipInputStream reads the jar in place from the outer stream and
                    // is never closed, because closing it would also close the AAR stream.
                    unpackJar(new ZipInputStream(zip), classesDir, rReferences);
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    aarPackage = m.find() ? m.group(1) : null;
                } else if (resDir != null && name.startsWith("res/")) {
                    // For res/values-v31/x.xml this gets values-v31, and 31 > 29 skips the file.
                    // drawable-v21 or a folder with no -v qualifier is kept.
                    Matcher api = NEWER_API.matcher(name.split("/")[1]);
                    if (api.find() && Integer.parseInt(api.group(1)) > 29) continue;
                    Path out = resDir.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    Files.write(out, zip.readAllBytes());
                }
            }
        }
        return aarPackage;
    }

    private static void unpackJar(ZipInputStream jar, Path classesDir, Set<String> rReferences) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            if (e.isDirectory() || name.endsWith("module-info.class") || name.equals("META-INF/MANIFEST.MF")) continue;
            byte[] bytes = jar.readAllBytes();
            if (name.endsWith(".class")) {
                // ISO-8859-1 maps every byte to one char, so the constant pool's names can be
                // matched without decoding errors.
                Matcher m = R_REFERENCE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
                while (m.find()) rReferences.add(m.group(1));
            }
            // A later AAR overwrites a same-named class from an earlier one.
            Path out = classesDir.resolve(name);
            Files.createDirectories(out.getParent());
            Files.write(out, bytes);
        }
    }

    /** Rewrites what aapt v1 and the API 29 framework can't read. */
    private static void fixResources(Path res, Set<String> frameworkAttrs, Set<String> removedAttrs) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(res)) {
            files = walk.filter(f -> f.toString().endsWith(".xml")).toList();
        }
        // Macros from all of this AAR's XML files are collected before any file is rewritten, so a
        // reference resolves across files. A duplicate name keeps its last value.
        Map<String, String> macros = new LinkedHashMap<>();
        for (Path f : files) {
            Matcher m = MACRO.matcher(Files.readString(f));
            while (m.find()) macros.put("@macro/" + m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String xml = Files.readString(f);
            String fixed = MACRO.matcher(xml).replaceAll("");
            // A name is replaced only before '<' or '"', which covers element text and attribute
            // values. At most five passes resolve chained macros: with a = @macro/b and b = 4dp,
            // "@macro/a<" may need one pass to become "@macro/b<" and another to become "4dp<".
            for (int i = 0; i < 5 && fixed.contains("@macro/"); i++) {
                for (Map.Entry<String, String> macro : macros.entrySet()) {
                    fixed = fixed.replace(macro.getKey() + "<", macro.getValue() + "<")
                            .replace(macro.getKey() + "\"", macro.getValue() + "\"");
                }
            }
            // Only values folders hold these declarations. A dimen such as 50% becomes a fraction
            // item, and <id> becomes an id item.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                fixed = fixed.replaceAll("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                        .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
                fixed = dropUnknownAndroidAttrs(fixed, frameworkAttrs, removedAttrs);
            } else {
                // In layouts and other XML, "@id/" becomes "@+id/", so an id referenced before it
                // is declared is created.
                fixed = fixed.replace("\"@id/", "\"@+id/");
            }
            // Unchanged files are not rewritten.
            if (!fixed.equals(xml)) Files.writeString(f, fixed);
        }
    }

    /**
     * Each styleable is rebuilt with only the android: attributes the framework knows. Text
     * between styleables is copied unchanged by appendReplacement and appendTail.
     */
    private static String dropUnknownAndroidAttrs(String xml, Set<String> frameworkAttrs, Set<String> removedAttrs) {
        Matcher styleable = STYLEABLE.matcher(xml);
        StringBuilder out = new StringBuilder();
        while (styleable.find()) {
            Matcher attr = ANDROID_ATTR.matcher(styleable.group(2));
            StringBuilder body = new StringBuilder();
            while (attr.find()) {
                boolean known = frameworkAttrs.contains(attr.group(1));
                // Recorded as Styleable_attr, for example Foo_bar, which matches the styleable
                // index name R.txt gives a library-defined attr bar.
                if (!known) removedAttrs.add(styleable.group(1) + "_" + attr.group(1));
                attr.appendReplacement(body, known ? Matcher.quoteReplacement(attr.group()) : "");
            }
            attr.appendTail(body);
            // quoteReplacement keeps any '$' or '\' in the body literal.
            styleable.appendReplacement(out, Matcher.quoteReplacement(
                    "<declare-styleable name=\"" + styleable.group(1) + "\">" + body + "</declare-styleable>"));
        }
        styleable.appendTail(out);
        return out.toString();
    }

    private static Set<String> frameworkAttrs(String aapt, String framework) throws Exception {
        Process p = new ProcessBuilder(aapt, "dump", "resources", framework).redirectErrorStream(true).start();
        String dump = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        Set<String> attrs = new TreeSet<>();
        // Every "android:attr/name:" in the dump adds name. aapt's stderr is merged into the same
        // stream.
        Matcher m = Pattern.compile("android:attr/([A-Za-z0-9_]+):").matcher(dump);
        while (m.find()) attrs.add(m.group(1));
        return attrs;
    }

    /** Writes R.java for each package from aapt's R.txt (all resources, one id space) and compiles them. */
    private static void writeAndCompileR(Path target, Path classes, Set<String> packages, Set<String> removedAttrs)
            throws Exception {
        Map<String, StringBuilder> types = new TreeMap<>();
        Set<String> names = new TreeSet<>();
        for (String line : Files.readAllLines(target.resolve("rtxt").resolve("R.txt"))) {
            // A line reads like "int id foo 0x7f0a0001" or "int[] styleable Foo { 0x1, 0x2 }". The
            // limit of 4 keeps the brace list whole, and int[] values get a "new int[] " prefix.
            String[] parts = line.split(" ", 4);
            names.add(parts[1] + "." + parts[2]);
            String value = parts[0].equals("int[]") ? "new int[] " + parts[3] : parts[3];
            types.computeIfAbsent(parts[1], t -> new StringBuilder())
                    .append("    public static final ").append(parts[0]).append(' ').append(parts[2])
                    .append(" = ").append(value).append(";\n");
        }
        // AAR code reads the framework's index of an attribute that API 29 lacks: it gets the library's own.
        for (String removed : removedAttrs) {
            String styleable = removed.substring(0, removed.lastIndexOf('_'));
            String attr = removed.substring(removed.lastIndexOf('_') + 1);
            // With removed Foo_bar, a field Foo_android_bar = Foo_bar is added when R.txt has
            // Foo_bar but no Foo_android_bar. Because styleable.Foo_bar exists,
            // types.get("styleable") is not null here.
            if (names.contains("styleable." + removed) && !names.contains("styleable." + styleable + "_android_" + attr)) {
                types.get("styleable").append("    public static final int ").append(styleable).append("_android_")
                        .append(attr).append(" = ").append(removed).append(";\n");
            }
        }
        // Every package gets the same body, so all R classes share aapt's single id space.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, StringBuilder> type : types.entrySet()) {
            body.append("  public static final class ").append(type.getKey()).append(" {\n")
                    .append(type.getValue()).append("  }\n");
        }
        // The R classes are compiled into target/classes, next to the unpacked AAR classes.
        List<String> javac = new ArrayList<>(List.of("-d", classes.toString(), "-nowarn", "-encoding", "UTF-8"));
        for (String pkg : packages) {
            Path file = target.resolve("r-java").resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(file.getParent());
            Files.writeString(file, "package " + pkg + ";\n\npublic final class R {\n" + body + "}\n");
            javac.add(file.toString());
        }
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])) != 0) {
            throw new IllegalStateException("R classes did not compile");
        }
    }

    private static void run(List<String> command) throws Exception {
        Process p = new ProcessBuilder(command).inheritIO().start();
        // The message names only the first two elements, for example the aapt command and
        // "package".
        if (p.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command.subList(0, 2)));
        }
    }
}
