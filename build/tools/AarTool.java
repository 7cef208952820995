/*
 * Runs as a command-line build step whose first argument picks one of five static modes, each
 * working only on the paths it is given. unpack splits library archives into a class tree and an
 * android tree of res/<archive>, rtxt and assets, and rewrites resource XML against the public
 * framework names that frameworkPublicNames reads. aapt packages the app's res with each
 * res/<archive> of such trees, and rclasses joins an app-wide R.txt with the rtxt files into R
 * sources, so unpack has to run before both. copysrc copies a source tree less a listed set, and
 * unshade rewrites a package prefix inside a jar.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper for the Maven build (run as a single-file program: java AarTool.java MODE ...).
 *
 * unpack AARS CLASSES ANDROID       AAR classes (+ libs/*.jar) into CLASSES; res, R.txt, manifest, assets into ANDROID,
 *                                   with the rewrites that Debian's aapt (API 29) needs.
 * copysrc SRC LIST OUT              SRC into OUT, less the files that LIST names (the files not compiled yet).
 * rclasses APP_RTXT OUT SOURCES ANDROID... PKG...
 *                                   R classes with the app-wide ids of APP_RTXT: all of them under each own PKG, and
 *                                   one for each library's R.txt; packages whose R.java is in SOURCES are skipped.
 * aapt MANIFEST RES OUT ANDROID...  aapt package of RES (first) and each library's res into OUT/resources.ap_, OUT/R.txt,
 *                                   OUT/r-gen (aapt's R.java, not compiled); assets of RES/../assets and the libraries go in too.
 * unshade IN OUT                    rewrites org.jetbrains.kotlin.com.intellij back to com.intellij in a plugin jar.
 */
public class AarTool {
    /**
     * Dispatches on the mode in args[0] and reads the other arguments by position, so an empty or
     * short array fails with ArrayIndexOutOfBoundsException and an unknown mode fails with
     * IllegalArgumentException naming it.
     */
    public static void main(String[] args) throws Exception {
        switch (args[0]) {
            case "unpack" -> unpack(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
            case "copysrc" -> copySources(Path.of(args[1]), Path.of(args[2]), Path.of(args[3]));
            // rclasses and aapt take any number of trailing arguments, so they get the whole array
            // and read from index 4 on.
            case "rclasses" -> rClasses(args);
            case "aapt" -> aapt(args);
            case "unshade" -> unshade(Path.of(args[1]), Path.of(args[2]));
            default -> throw new IllegalArgumentException(args[0]);
        }
    }

    // ---------------------------------------------------------------- unpack

    static void unpack(Path aars, Path classes, Path android) throws Exception {
        // Only res is cleared first; the class tree, rtxt and assets keep files from earlier runs,
        // and a file with the same path is overwritten.
        Files.createDirectories(classes);
        deleteTree(android.resolve("res"));
        Files.createDirectories(android.resolve("res"));
        Files.createDirectories(android.resolve("rtxt"));
        Files.createDirectories(android.resolve("assets"));
        // Read before any archive is opened, because it runs aapt on the framework apk and fails
        // the whole step if that gives no public names.
        Set<String> publicNames = frameworkPublicNames();
        // Macro definitions from every archive go into this one map, so a resource may use a macro
        // that another archive defines; a name defined twice keeps the value from the later
        // archive in sorted order.
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        // Sorting fixes the order of archives, so the same inputs always give the same overwrites
        // in classes and assets and the same macro values.
        try (Stream<Path> s = Files.list(aars)) { files = s.filter(p -> p.toString().endsWith(".aar")).sorted().toList(); }
        // Resources are held in memory per archive and written only after every macro is known;
        // the linked map keeps the sorted archive order.
        Map<String, Map<String, byte[]>> resByAar = new LinkedHashMap<>();
        for (Path aar : files) {
            // The file name less .aar names the archive's res directory and its rtxt files, e.g.
            // core-1.0.aar gives res/core-1.0, core-1.0.txt and core-1.0.package.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Map<String, byte[]> res = new TreeMap<>();
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // The main classes.jar and each jar under libs/ are unpacked into the one
                    // shared class tree.
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        extractJar(zip.getInputStream(e), classes);
                    } else if (n.startsWith("res/")) {
                        // Keys drop the leading res/, e.g. res/values/values.xml becomes
                        // values/values.xml, which is the form that fixResource tests with
                        // startsWith("values").
                        res.put(n.substring(4), zip.getInputStream(e).readAllBytes());
                    } else if (n.equals("R.txt")) {
                        Files.write(android.resolve("rtxt").resolve(name + ".txt"), zip.getInputStream(e).readAllBytes());
                    } else if (n.equals("AndroidManifest.xml")) {
                        // Only the manifest's package attribute is kept, in a .package file beside
                        // the R.txt; rclasses skips any R.txt that has no such file.
                        String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (pm.find()) Files.writeString(android.resolve("rtxt").resolve(name + ".package"), pm.group(1));
                    } else if (n.startsWith("assets/")) {
                        // Assets keep their archive path under android/assets, so archives with
                        // the same asset path overwrite each other in sorted order.
                        Path out = android.resolve(n);
                        Files.createDirectories(out.getParent());
                        Files.write(out, zip.getInputStream(e).readAllBytes());
                    }
                }
            }
            // Only values* files are scanned for macros, and the text between the tags is trimmed,
            // e.g. <macro name="m"> @string/x </macro> maps m to @string/x.
            for (Map.Entry<String, byte[]> r : res.entrySet()) {
                if (r.getKey().startsWith("values")) {
                    Matcher mm = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>")
                            .matcher(new String(r.getValue(), StandardCharsets.UTF_8));
                    while (mm.find()) macros.put(mm.group(1), mm.group(2).trim());
                }
            }
            if (!res.isEmpty()) resByAar.put(name, res);
        }
        // Second pass: now that all macros are known, each XML file is rewritten and every other
        // resource file is copied byte for byte.
        for (Map.Entry<String, Map<String, byte[]>> a : resByAar.entrySet()) {
            Path dir = android.resolve("res").resolve(a.getKey());
            for (Map.Entry<String, byte[]> r : a.getValue().entrySet()) {
                String path = r.getKey();
                byte[] data = r.getValue();
                if (path.endsWith(".xml")) {
                    String text = fixResource(path, new String(data, StandardCharsets.UTF_8), macros, publicNames);
                    if (text == null) continue;
                    data = text.getBytes(StandardCharsets.UTF_8);
                }
                Path out = dir.resolve(path);
                Files.createDirectories(out.getParent());
                Files.write(out, data);
            }
        }
    }

    /**
     * Copies each entry of a nested jar stream into the class tree, replacing any file with the
     * same path.
     */
    static void extractJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Because && binds tighter than ||, only signature files and the manifest under
            // META-INF are skipped; other META-INF entries, such as service files, are copied, as
            // is each class except module-info.class.
            if (e.isDirectory() || n.endsWith("module-info.class") || n.startsWith("META-INF/") && (n.endsWith(".SF")
                    || n.endsWith(".RSA") || n.endsWith(".DSA") || n.equals("META-INF/MANIFEST.MF"))) continue;
            Path out = classes.resolve(n);
            Files.createDirectories(out.getParent());
            Files.write(out, zin.readAllBytes());
        }
    }

    static final Pattern ANDROID_REF = Pattern.compile("[@?]android:(?:attr/)?(\\w+)/?(\\w*)");

    /** Rewrites one library resource file for aapt v1; null drops the file. */
    static String fixResource(String path, String t, Map<String, String> macros, Set<String> publicNames) {
        // values* files hold resource definitions and the other folders hold resource files such
        // as layouts, so each kind gets its own set of rewrites.
        boolean values = path.startsWith("values");
        if (values) {
            // Macro definitions are removed here, because their uses are replaced by value further
            // down.
            t = t.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
            // <id> elements, whether self-closed or empty, become the equivalent <item type="id">
            // form.
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            t = t.replaceAll("<id name=\"([^\"]+)\">\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            // The format is removed from an <attr> that names an android: attribute; the two
            // patterns cover format written before and after the name.
            t = t.replaceAll("(<attr[^>]*?)\\s+format=\"[^\"]*\"([^>]*name=\"android:[^\"]+\")", "$1$2");
            t = t.replaceAll("(<attr[^>]*name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"", "$1");
            // Unitless dimens become items: 50% gives an item with no format, and <dimen
            // name="r">0.5</dimen> gives <item type="dimen" format="float" name="r">0.5</item>.
            t = t.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
            t = t.replaceAll("<dimen name=\"([^\"]+)\">([-0-9.]+)</dimen>",
                    "<item type=\"dimen\" format=\"float\" name=\"$1\">$2</item>");
            // framework attributes newer than API 29: drop their items and styleable entries
            t = dropNewer(t, Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>"), publicNames, "attr");
            // Applies the same filter to bare <attr name="android:x"/> entries inside styleables;
            // the leading whitespace goes with the match, so no blank line is left.
            t = dropNewer(t, Pattern.compile("\\s*<attr name=\"android:(\\w+)\"\\s*/>"), publicNames, "attr");
        } else {
            // Id references become @+id/, so an id used before, or without, its definition in this
            // file is still created.
            t = t.replace("=\"@id/", "=\"@+id/");
            // Each android:x="..." attribute whose attr/x is not public in the framework is
            // removed along with its leading whitespace.
            t = dropNewer(t, Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\""), publicNames, "attr");
        }
        // Each @macro/name use is replaced by the collected value in every file, and an unknown
        // name is left as written; quoteReplacement keeps any $ or \ in a value literal.
        Matcher m = Pattern.compile("@macro/(\\w+)").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
        m.appendTail(sb);
        t = sb.toString();
        // dynamic colours of API 31+: greys by tone, or by light and dark role
        m = Pattern.compile("@android:color/(system_\\w+)").matcher(t);
        sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            // A public colour name is kept: skipping appendReplacement leaves the match in place,
            // because the next append copies all text since the last replacement.
            if (publicNames.contains("color/" + name)) continue;
            Matcher tone = Pattern.compile("_(\\d+)$").matcher(name);
            // dark is true when exactly one of two things holds, _dark in the name or the
            // system_on_ prefix, e.g. system_surface_dark and system_on_surface_light both give
            // dark.
            boolean dark = name.contains("_dark") != name.startsWith("system_on_");
            // A trailing tone gives a grey of 255 × (1 − tone/1000), rounded, so
            // system_neutral1_100 gives 229.5 → 230 and #FFE6E6E6; with no tone, a dark role gives
            // 0x20 and a light one 0xF0.
            int grey = tone.find() ? Math.round(255 * (1 - Integer.parseInt(tone.group(1)) / 1000f)) : dark ? 0x20 : 0xF0;
            m.appendReplacement(sb, String.format("#FF%02X%02X%02X", grey, grey, grey));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Removes each match of p whose group 1, prefixed with type and a slash, is not in
     * publicNames, and keeps the other matches as written; group 1 must hold the bare attribute
     * name.
     */
    static String dropNewer(String t, Pattern p, Set<String> publicNames, String type) {
        Matcher m = p.matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String name = m.group(1);
            boolean keep = publicNames.contains(type + "/" + name);
            m.appendReplacement(sb, keep ? Matcher.quoteReplacement(m.group()) : "");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** type/name of each public framework resource (flags bit 0x40000000) of the aapt -I apk. */
    static Set<String> frameworkPublicNames() throws Exception {
        // Standard error is merged into the stream being read, so the child cannot block on unread
        // error output while only standard output is drained.
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        Set<String> names = new HashSet<>();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:(\\w+)/(\\w+): flags=0x([0-9a-f]+)");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                // A line such as "spec resource 0x... android:attr/foo: flags=0x40000000" adds
                // attr/foo, and a line whose flags lack that bit adds nothing.
                if (m.find() && (Long.parseLong(m.group(3), 16) & 0x40000000L) != 0) names.add(m.group(1) + "/" + m.group(2));
            }
        }
        p.waitFor();
        // Only an empty result counts as failure; with no names, every filter in fixResource would
        // drop all framework attributes.
        if (names.isEmpty()) throw new IllegalStateException("no public names from " + FRAMEWORK);
        return names;
    }

    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    // ---------------------------------------------------------------- aapt

    static void aapt(String[] args) throws Exception {
        // The arguments are the manifest, the app's res, the output directory, then any number of
        // android trees written by unpack.
        Path manifest = Path.of(args[1]), res = Path.of(args[2]), out = Path.of(args[3]);
        // out is cleared first, so the apk, R.txt and r-gen hold only this run's output.
        deleteTree(out);
        Path gen = out.resolve("r-gen"), assets = out.resolve("assets");
        Files.createDirectories(gen);
        Files.createDirectories(assets);
        // -m with -J writes R.java into r-gen, --output-text-symbols writes R.txt into out, and -F
        // writes the packaged resources; the app's res is the first -S.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", FRAMEWORK, "-J", gen.toString(), "--output-text-symbols", out.toString(),
                "-F", out.resolve("resources.ap_").toString(), "-A", assets.toString(), "-S", res.toString()));
        List<Path> assetDirs = new ArrayList<>();
        assetDirs.add(res.resolveSibling("assets"));
        // Each library's res/<archive> directory becomes its own -S, sorted within each tree and
        // in argument order across trees; a tree with no res still contributes its assets.
        for (int i = 4; i < args.length; i++) {
            Path android = Path.of(args[i]);
            assetDirs.add(android.resolve("assets"));
            if (!Files.isDirectory(android.resolve("res"))) continue;
            try (Stream<Path> s = Files.list(android.resolve("res"))) {
                for (Path d : s.sorted().toList()) { cmd.add("-S"); cmd.add(d.toString()); }
            }
        }
        // All asset sources are merged into out/assets, the one -A directory. The app's assets
        // come first and a file already copied is never replaced, so for a shared path the app's
        // copy wins, then the earliest library's.
        for (Path a : assetDirs) {
            if (!Files.isDirectory(a)) continue;
            try (Stream<Path> s = Files.walk(a)) {
                for (Path p : s.filter(Files::isRegularFile).toList()) {
                    Path o = assets.resolve(a.relativize(p).toString());
                    Files.createDirectories(o.getParent());
                    if (!Files.exists(o)) Files.copy(p, o);
                }
            }
        }
        // aapt writes straight to this process's console, and a non-zero exit stops the build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    // ---------------------------------------------------------------- copysrc

    static void copySources(Path src, Path list, Path out) throws IOException {
        // List entries are relative to the list's grandparent, e.g. a list at /p/build/x.txt with
        // the line src/A.kt names /p/src/A.kt.
        Path top = list.toAbsolutePath().getParent().getParent();
        Set<Path> excluded = new HashSet<>();
        for (String line : Files.readAllLines(list)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Path p = top.resolve(line).normalize();
            // A stale entry stops the step before out is cleared, so the previous copy stays
            // intact.
            if (!Files.exists(p)) throw new IllegalStateException("not-compiled list names a missing file: " + line);
            excluded.add(p);
        }
        deleteTree(out);
        try (Stream<Path> s = Files.walk(src)) {
            for (Path p : s.filter(Files::isRegularFile).toList()) {
                // Both sides are absolute and normalised, so a relative SRC still matches the
                // list's entries.
                if (excluded.contains(p.toAbsolutePath().normalize())) continue;
                Path o = out.resolve(src.relativize(p));
                Files.createDirectories(o.getParent());
                Files.copy(p, o, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // ---------------------------------------------------------------- rclasses

    record Sym(String kind, String type, String name, String value) {}

    /**
     * Each R.txt line is kind, type, name and value, e.g. "int id title 0x7f0a0001"; the split
     * limit of 4 keeps a styleable array such as "{ 0x1, 0x2 }" whole as the value, and lines with
     * fewer fields are skipped.
     */
    static List<Sym> readRtxt(Path p) throws IOException {
        List<Sym> out = new ArrayList<>();
        for (String line : Files.readAllLines(p)) {
            String[] f = line.split(" ", 4);
            if (f.length == 4) out.add(new Sym(f[0], f[1], f[2], f[3]));
        }
        return out;
    }

    /**
     * The arguments are the app's R.txt, the output directory, the source tree, then a mix of
     * android trees and package names.
     */
    static void rClasses(String[] args) throws IOException {
        Path appRtxt = Path.of(args[1]), out = Path.of(args[2]), sources = Path.of(args[3]);
        List<Path> androidDirs = new ArrayList<>();
        List<String> ownPackages = new ArrayList<>();
        // An argument that is an existing directory is taken as an android tree, and anything else
        // as a package name.
        for (int i = 4; i < args.length; i++) {
            if (Files.isDirectory(Path.of(args[i]))) androidDirs.add(Path.of(args[i])); else ownPackages.add(args[i]);
        }
        deleteTree(out);
        List<Sym> appSyms = readRtxt(appRtxt);
        Map<String, Sym> app = new HashMap<>();
        // Symbols are keyed by type/name, e.g. id/title; on a duplicate key the later line wins.
        for (Sym s : appSyms) app.put(s.type + "/" + s.name, s);
        // done gives each package at most one R. Own packages are handled first, so a library
        // sharing that package gets no R of its own.
        Set<String> done = new HashSet<>();
        for (String pkg : ownPackages) {
            // An own package gets every app symbol, unless SOURCES already holds its R.java.
            if (done.add(pkg) && !Files.exists(sources.resolve(pkg.replace('.', '/')).resolve("R.java"))) writeR(out, pkg, appSyms, app);
        }
        for (Path dir : androidDirs) {
            Path rtxt = dir.resolve("rtxt");
            if (!Files.isDirectory(rtxt)) continue;
            List<Path> txts;
            try (Stream<Path> s = Files.list(rtxt)) { txts = s.filter(p -> p.toString().endsWith(".txt")).sorted().toList(); }
            for (Path txt : txts) {
                Path pkgFile = Path.of(txt.toString().replaceAll("\\.txt$", ".package"));
                if (!Files.exists(pkgFile)) continue;
                String pkg = Files.readString(pkgFile).trim();
                if (done.add(pkg) && !Files.exists(sources.resolve(pkg.replace('.', '/')).resolve("R.java"))) {
                    // A library's R lists only its own symbols, with values taken from the
                    // app-wide table.
                    writeR(out, pkg, readRtxt(txt), app);
                }
            }
        }
    }

    /** One R class: each symbol of syms with the app-wide value; symbols that the app lacks are left out. */
    static void writeR(Path out, String pkg, List<Sym> syms, Map<String, Sym> app) throws IOException {
        // The TreeMap orders the nested classes by type name; within a class, symbols keep the
        // order of syms.
        Map<String, StringBuilder> byType = new TreeMap<>();
        for (Sym s : syms) {
            Sym a = app.get(s.type + "/" + s.name);
            // For a styleable entry with no Foo_android_lStar in the app table, Foo_lStar is used
            // instead, still under the library's name.
            if (a == null && s.name.endsWith("_android_lStar")) a = app.get(s.type + "/" + s.name.replace("_android_lStar", "_lStar"));
            if (a == null) continue;
            // The kind and value come from the app's symbol and the name from the library's, so an
            // int[] value such as { 0x1, 0x2 } becomes an array initializer.
            byType.computeIfAbsent(s.type, k -> new StringBuilder()).append("    public static ")
                    .append(a.kind.equals("int[]") ? "final int[] " : "final int ").append(s.name).append(" = ")
                    .append(a.value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : byType.entrySet()) {
            sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
        // The file goes into the package's directory under out, e.g. com.x.y gives
        // out/com/x/y/R.java.
        Path f = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.append("}\n").toString());
    }

    // ---------------------------------------------------------------- unshade

    static void unshade(Path in, Path out) throws IOException {
        // Each entry is read whole, rewritten if it is a class or service file, and written to a
        // new jar under the same name; only the name is carried over, so entries take
        // ZipOutputStream's default method.
        Files.createDirectories(out.getParent());
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                byte[] data = zin.readAllBytes();
                // Class names appear with slashes inside class files and with dots in service
                // files, hence the two forms of the prefix.
                if (e.getName().endsWith(".class")) data = rewriteClass(data);
                else if (e.getName().startsWith("META-INF/services/"))
                    data = new String(data, StandardCharsets.UTF_8).replace("org.jetbrains.kotlin.com.intellij.", "com.intellij.")
                            .getBytes(StandardCharsets.UTF_8);
                zout.putNextEntry(new ZipEntry(e.getName()));
                zout.write(data);
                zout.closeEntry();
            }
        }
    }

    /** Rewrites the class's UTF8 constants; the rest of the class file is copied as it is. */
    static byte[] rewriteClass(byte[] c) throws IOException {
        // Walks the constant pool as the class file format lays it out; the rest of the class
        // refers to the pool by index, and the count and order are unchanged, so it can be copied
        // byte for byte.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bout);
        // Copies the magic number, then the minor and major version.
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        // The pool count is one more than the number of slots, since entries are numbered 1 to
        // count − 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // Tag 1 is a UTF8 constant, stored as modified UTF-8 with a two-byte length, the
                // same encoding readUTF and writeUTF use, so the length is recomputed for the
                // rewritten text.
                case 1 -> out.writeUTF(in.readUTF().replace("org/jetbrains/kotlin/com/intellij/", "com/intellij/")
                        .replace("org.jetbrains.kotlin.com.intellij.", "com.intellij."));
                // These tags carry four bytes of data: integer, float, field, method and interface
                // method refs, name-and-type, dynamic and invokedynamic.
                case 3, 4, 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                // Long and double take eight bytes and two pool slots, hence the extra i++.
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                // These tags carry a two-byte index: class, string, method type, module and
                // package.
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                // A method handle is a one-byte kind followed by a two-byte reference index.
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                // With an unknown tag the entry's size is unknown, so the rest of the pool cannot
                // be walked.
                default -> throw new IOException("constant tag " + tag);
            }
        }
        out.write(in.readAllBytes());
        return bout.toByteArray();
    }

    /**
     * Deletes a tree bottom-up: in reverse sorted order a path comes after everything beneath it,
     * so each directory is empty when it is deleted; a missing path does nothing.
     */
    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path q : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(q);
        }
    }
}
