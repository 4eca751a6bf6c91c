// Android glue for a plain Maven build, run by gmavenplus in phase generate-sources (see pom.xml).
//  1. For every resolved AAR (main and test scope): unpack classes.jar, libs/*.jar, res/, R.txt and
//     AndroidManifest.xml under target/aar/, then make Maven use classes.jar in place of the .aar on every
//     later class path (compile, test-compile, surefire). libs/*.jar are added as extra artifacts.
//  2. Patch the unpacked res/ for Debian's aapt (v1): `<id name=..>` -> `<item type="id" ..>`; drop
//     references to android: attributes that framework-res.apk (API 29) lacks (e.g. android:lStar; step 4
//     puts them back into the library R classes). Warn about AARs whose minCompileSdk > android.compileSdk.
//  3. Run aapt once over the project's manifest+res and every AAR's res: resources.ap_ for Robolectric,
//     R.java for the project's package (non-final ids, like an Android library) and R.txt with the ids.
//  4. Write R.java for every library package whose AAR has a non-empty R.txt (its own symbols only,
//     ids from step 3), so library bytecode finds e.g. androidx.core.R$id with the ids Robolectric loads.
//  Steps 1-2 are skipped for AARs already unpacked, 3-4 when no input changed (target/android/inputs.txt).
//  5. Write com/android/tools/test_config.properties into target/test-classes for Robolectric.
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager

def prop = { String k, String d -> (project.properties[k] ?: session.userProperties[k] ?: d) as String }
File basedir = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
File manifest = new File(basedir, prop('android.manifest', 'src/main/AndroidManifest.xml'))
File testManifest = new File(basedir, prop('android.testManifest', 'src/test/AndroidManifest.xml'))  // optional: test activities
// Robolectric (binary resources) reads the manifest compiled into resources.ap_, so aapt gets the test manifest when
// there is one (same package, so ids and R are the same as with the main manifest).
File apkManifest = testManifest.exists() ? testManifest : manifest
File resDir = new File(basedir, prop('android.res', 'src/main/res'))
File assetsDir = new File(basedir, prop('android.assets', 'src/main/assets'))
File frameworkRes = new File(prop('android.frameworkRes', '/usr/share/android-framework-res/framework-res.apk'))
String aapt = prop('android.aapt', 'aapt')
File genDir = new File(target, 'generated-sources/android-r')
File androidOut = new File(target, 'android')
def jarHandler = session.container.lookup(ArtifactHandlerManager).getArtifactHandler('jar')
boolean haveAapt = System.getenv('PATH').split(File.pathSeparator).any { new File(it, aapt).canExecute() } || new File(aapt).canExecute()
if (!haveAapt || !frameworkRes.exists())
    throw new IllegalStateException("android: need '${aapt}' and ${frameworkRes}: run build/install-android-tools.sh " +
            "(apt-get install aapt android-framework-res)")

// ---- 1. AAR -> classes.jar on the class path -------------------------------------------------
int compileSdk = prop('android.compileSdk', '35') as int   // the API level of android-all that main code compiles against
def tooNew = []                  // AARs whose aar-metadata asks for a newer compileSdk
Set<String> knownAttrs = null    // public android:attr names in framework-res.apk, loaded on first need
def libraries = []   // [package, res dir or null, R.txt]
def extraArtifacts = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}-${a.baseVersion}")
    File stamp = new File(dir, '.unpacked')
    if (!stamp.exists() || stamp.lastModified() < a.file.lastModified()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().findAll { e -> !e.directory && (e.name in ['classes.jar', 'R.txt', 'AndroidManifest.xml',
                    'META-INF/com/android/build/gradle/aar-metadata.properties'] ||
                    e.name.startsWith('libs/') || e.name.startsWith('res/')) }.each { e ->
                File out = new File(dir, e.name); out.parentFile.mkdirs()
                zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
            }
        }
        if (knownAttrs == null) knownAttrs = frameworkAttrs(frameworkRes, aapt, new File(target, 'android/framework-attrs.txt'))
        patchRes(new File(dir, 'res'), knownAttrs)
        stamp.text = a.file.path
    }
    File meta = new File(dir, 'META-INF/com/android/build/gradle/aar-metadata.properties')
    if (meta.exists()) {
        def p = new Properties(); meta.withInputStream { p.load(it) }
        if ((p.getProperty('minCompileSdk') ?: '0') as int > compileSdk) tooNew << "${a.artifactId}:${a.baseVersion} (minCompileSdk=${p.minCompileSdk})"
    }
    File classes = new File(dir, 'classes.jar')
    if (!classes.exists()) { // an AAR without code: give Maven an empty jar
        new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = jarHandler
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { j ->
        def extra = new DefaultArtifact(a.groupId, "${a.artifactId}-libs-${j.name - '.jar'}", a.version, a.scope, 'jar', null, jarHandler)
        extra.file = j
        extraArtifacts << extra
    }
    String pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    File rTxt = new File(dir, 'R.txt')
    libraries << [pkg: pkg, res: new File(dir, 'res').isDirectory() ? new File(dir, 'res') : null, rTxt: rTxt]
}
project.artifacts.addAll(extraArtifacts)
log.info("android: ${libraries.size()} AARs on the class path as classes.jar (+${extraArtifacts.size()} libs/*.jar)")
if (tooNew) log.warn("android: ${tooNew.size()} AARs expect compileSdk > ${compileSdk} (apps using this SDK would need it; APIs above ${compileSdk} are not on the compile class path): ${tooNew}")

// ---- 3. aapt ------------------------------------------------------------------------------------
if (!manifest.exists()) { log.info('android: no AndroidManifest.xml, skipping aapt'); return }
String appPkg = (manifest.text =~ /package="([^"]+)"/)[0][1]
def resDirs = ([resDir.isDirectory() ? resDir : null] + libraries.collect { it.res }).findAll { it != null }
File apk = new File(androidOut, 'resources.ap_')
String fingerprint = ([manifest, apkManifest, frameworkRes, new File(basedir, 'build/android-aar.groovy')] + resDirs + (assetsDir.isDirectory() ? [assetsDir] : [])).collect { f ->
    f.isDirectory() ? f.path + ':' + newestIn(f) : f.path + ':' + f.lastModified() }.join('\n')
File stamp = new File(androidOut, 'inputs.txt')
if (!(stamp.exists() && stamp.text == fingerprint && apk.exists() && genDir.isDirectory())) {
    genDir.deleteDir(); genDir.mkdirs(); androidOut.mkdirs()
    File aaptGen = new File(androidOut, 'aapt-gen'); aaptGen.deleteDir(); aaptGen.mkdirs()
    def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
               '-M', apkManifest.path, '-I', frameworkRes.path, '-J', aaptGen.path,
               '-F', apk.path, '--output-text-symbols', androidOut.path]
    resDirs.each { cmd += ['-S', it.path] }
    if (assetsDir.isDirectory()) cmd += ['-A', assetsDir.path]
    def proc = cmd.execute()
    def out = new StringBuffer(); proc.consumeProcessOutput(out, out)
    if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n${out}\ncommand: ${cmd.join(' ')}")
    // project's own R: all symbols (like an app/library R with transitive symbols), non-final ids
    File appR = new File(aaptGen, appPkg.replace('.', '/') + '/R.java')
    File appROut = new File(genDir, appPkg.replace('.', '/') + '/R.java'); appROut.parentFile.mkdirs()
    appROut.text = appR.text
    // ---- 4. library R classes from their R.txt, ids from the app's R.txt --------------------------
    // Plain entries take the app's id. Styleables are rebuilt from the library's own R.txt: android:* attrs keep
    // their (stable, public) framework id even when aapt dropped them (e.g. android:lStar), library attrs map to
    // the app's attr ids; the array is re-sorted and the index fields recomputed, as the framework expects.
    def ids = [:]   // "type name" -> value
    new File(androidOut, 'R.txt').eachLine { l ->
        def m = l =~ /^int (\w+) (\w+) (0x[0-9a-f]+)$/
        if (m) ids["${m[0][1]} ${m[0][2]}"] = m[0][3]
    }
    def missing = [] as Set
    libraries.findAll { it.rTxt.exists() && it.rTxt.length() > 0 && it.pkg != appPkg }.groupBy { it.pkg }.each { pkg, libs ->
        def byType = new TreeMap<String, TreeMap<String, String>>()
        def put = { String type, String name, String decl -> byType.computeIfAbsent(type, { new TreeMap() })[name] = decl }
        libs.each { lib ->
            def lines = lib.rTxt.readLines()
            for (int i = 0; i < lines.size(); i++) {
                def arr = lines[i] =~ /^int\[\] styleable (\w+) \{ ?(.*?) ?\}$/
                if (arr) {
                    String sname = arr[0][1]
                    def raw = arr[0][2] ? arr[0][2].split(/,\s*/) as List : []
                    def attrs = []       // [attrName, finalId]
                    while (i + 1 < lines.size() && lines[i + 1].startsWith("int styleable ${sname}_")) {
                        def idx = lines[++i] =~ /^int styleable (\w+) (\d+)$/
                        String attr = idx[0][1].substring(sname.length() + 1)
                        String orig = raw[idx[0][2] as int]
                        String fid = attr.startsWith('android_') ? orig : ids["attr ${attr}"]
                        if (fid == null) { missing << "${pkg}.R.styleable.${idx[0][1]}"; continue }
                        attrs << [attr, fid]
                    }
                    attrs.sort { Long.decode(it[1]) }
                    put('styleable', sname, "public static final int[] ${sname} = { ${attrs.collect { it[1] }.join(', ')} };")
                    attrs.eachWithIndex { at, n -> put('styleable', "${sname}_${at[0]}", "public static final int ${sname}_${at[0]} = ${n};") }
                    continue
                }
                def m = lines[i] =~ /^int (\w+) (\w+) /
                if (!m) continue
                String v = ids["${m[0][1]} ${m[0][2]}"]
                if (v == null) { missing << "${pkg}.R.${m[0][1]}.${m[0][2]}"; continue }
                put(m[0][1], m[0][2], "public static final int ${m[0][2]} = ${v};")
            }
        }
        def sb = new StringBuilder("/* generated by build/android-aar.groovy from the AAR's R.txt */\npackage ${pkg};\n\npublic final class R {\n  private R() {}\n")
        byType.each { type, fields ->
            sb << "  public static final class ${type} {\n    private ${type}() {}\n"
            fields.each { n, decl -> sb << '    ' << decl << '\n' }
            sb << "  }\n"
        }
        sb << "}\n"
        File f = new File(genDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs(); f.text = sb.toString()
    }
    if (missing) log.warn("android: ${missing.size()} library R symbols left out (no such resource after merging): ${missing.take(8)}")
    stamp.text = fingerprint
}
project.addCompileSourceRoot(genDir.path)

// ---- 5. Robolectric test config -------------------------------------------------------------------
File testCfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
testCfg.parentFile.mkdirs()
testCfg.text = """android_merged_manifest=${apkManifest.absolutePath}
android_resource_apk=${apk.absolutePath}
android_merged_assets=${assetsDir.absolutePath}
android_custom_package=${appPkg}
"""
log.info("android: aapt ok, R for ${appPkg} + library packages in ${genDir}, ${apk.name} for Robolectric")

// ---- helpers ------------------------------------------------------------------------------------
static long newestIn(File dir) {
    long t = dir.lastModified()
    dir.eachFileRecurse { if (it.lastModified() > t) t = it.lastModified() }
    return t
}

static void patchRes(File res, Set<String> known) {
    if (!res.isDirectory()) return
    res.eachFileRecurse { File f ->
        if (!f.name.endsWith('.xml')) return
        String s = f.getText('UTF-8'), o = s
        if (f.parentFile.name.startsWith('values')) {
            s = s.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')        // aapt2-only syntax
            s = s.replaceAll(/\s*<attr name="android:(\w+)"\s*\/>/) { all, n -> n in known ? all : '' }
            s = s.replaceAll(/\s*<item name="android:(\w+)"[^>]*>[^<]*<\/item>/) { all, n -> n in known ? all : '' }
        } else {
            s = s.replaceAll(/\s+android:(\w+)="[^"]*"/) { all, n -> n in known ? all : '' }
        }
        if (s != o) f.setText(s, 'UTF-8')
    }
}

static Set<String> frameworkAttrs(File frameworkRes, String aapt, File cache) {
    if (!cache.exists() || cache.lastModified() < frameworkRes.lastModified()) {
        cache.parentFile.mkdirs()
        def p = [aapt, 'dump', 'resources', frameworkRes.path].execute()
        def out = new StringBuffer(), err = new StringBuffer(); p.consumeProcessOutput(out, err); p.waitFor()
        cache.text = (out =~ /spec resource 0x[0-9a-f]+ android:attr\/(\w+):/).collect { it[1] }.join('\n')
    }
    return cache.readLines() as Set
}
