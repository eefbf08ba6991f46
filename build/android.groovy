// Android build step, run by gmavenplus at generate-sources once Maven has resolved the test class path.
// 1. Unpacks each AAR once under target/aar and puts its classes.jar on the class paths in its place.
// 2. Links the app's manifest and res/ with the AARs' resources through Debian's aapt: the app's R,
//    the resource apk and R.txt; each library package gets its R from its own R.txt with the linked ids.
// 3. Writes com/android/tools/test_config.properties for Robolectric and adds stubs/ and src/start/java
//    to the test sources.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def frameworkRes = new File('/usr/share/android-framework-res/framework-res.apk')

if (!new File('/usr/bin/aapt').exists() || !frameworkRes.exists()) {
    log.info('Installing aapt and android-framework-res')
    run(['sh', '-c', 'apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res'], base)
}

def run(List cmd, File dir) {
    def process = new ProcessBuilder(cmd.collect { it.toString() }).directory(dir).redirectErrorStream(true).start()
    def output = process.inputStream.text
    if (process.waitFor() != 0) {
        throw new RuntimeException("${cmd[0]} failed:\n${output}")
    }
}

// aapt 1 rejects a few newer forms in these AARs; the unpacked copy is rewritten.
def fixResources(File res) {
    res.eachFileRecurse { file ->
        if (!file.name.endsWith('.xml')) return
        def text = file.getText('UTF-8')
        def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        if (file.parentFile.name.startsWith('values')) {
            fixed = fixed.replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1')
                         .replaceAll(/(<attr name="android:[^"]+") format="[^"]*"/, '$1')
        }
        if (file.parentFile.name.startsWith('layout')) {
            fixed = fixed.replace('="@id/', '="@+id/')
        }
        if (fixed != text) file.setText(fixed, 'UTF-8')
    }
}

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def libraries = []
project.artifacts.each { artifact ->
    if (artifact.type != 'aar') return
    def dir = new File(target, "aar/${artifact.groupId}-${artifact.artifactId}-${artifact.version}")
    if (!dir.exists()) {
        ant.unzip(src: artifact.file, dest: dir)
        if (new File(dir, 'res').exists()) fixResources(new File(dir, 'res'))
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        ant.jar(destfile: classes, whenmanifestonly: 'create')
    }
    artifact.file = classes
    artifact.artifactHandler = jarHandler
    def manifest = new File(dir, 'AndroidManifest.xml').text
    libraries << [dir: dir, pkg: (manifest =~ /package="([^"]+)"/)[0][1]]
}

def generated = new File(target, 'generated-sources/r')
def symbols = new File(target, 'symbols')
generated.mkdirs()
symbols.mkdirs()
def apk = new File(target, 'resources.ap_')
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res',
               '-I', frameworkRes, '-J', generated, '-F', apk, '--output-text-symbols', symbols]
libraries.each { if (new File(it.dir, 'res').exists()) command += ['-S', new File(it.dir, 'res')] }
run(command, base)

// Every library package gets an R with its own symbols and the ids that aapt gave them.
def linked = [:]
new File(symbols, 'R.txt').eachLine { line ->
    def parts = line.split(' ', 4)
    linked["${parts[1]} ${parts[2]}"] = line
}
def byPackage = [:].withDefault { new TreeSet() }
libraries.each { library ->
    def rTxt = new File(library.dir, 'R.txt')
    if (!library.pkg || !rTxt.exists()) return
    rTxt.eachLine { line ->
        def parts = line.split(' ', 4)
        if (parts.length == 4 && linked["${parts[1]} ${parts[2]}"]) byPackage[library.pkg] << linked["${parts[1]} ${parts[2]}"]
    }
}
byPackage.each { pkg, lines ->
    def types = lines.groupBy { it.split(' ')[1] }
    def source = new StringBuilder("package ${pkg};\n\npublic final class R {\n")
    types.each { type, entries ->
        source << "    public static final class ${type} {\n"
        entries.each { entry ->
            def (javaType, ignored, name, value) = entry.split(' ', 4)
            value = value.startsWith('{') ? "new int[] ${value}" : value
            source << "        public static ${javaType} ${name} = ${value};\n"
        }
        source << "    }\n"
    }
    def file = new File(generated, pkg.replace('.', '/') + '/R.java')
    file.parentFile.mkdirs()
    file.setText(source.append('}\n').toString(), 'UTF-8')
}
project.addCompileSourceRoot(generated.path)
project.addTestCompileSourceRoot(new File(base, 'stubs').path)
project.addTestCompileSourceRoot(new File(base, 'src/start/java').path)

def config = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_resource_apk=${apk.path}
android_custom_package=evlatec.webseries.videoplayer.hdvideoplayer.hd.freeplayer
"""
