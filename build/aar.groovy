// Maven leaves type=aar dependencies off every classpath. For each one this unpacks the AAR once
// under target/aar/, points the artifact at its classes.jar and marks it for the classpath, so the
// compiler and surefire use it. It also writes target/aar/libraries.txt ("<package> <dir>" per
// AAR with resources, in pom order) for build/aapt2.sh.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.jar.JarOutputStream

def out = new File(project.build.directory, 'aar')
out.mkdirs()
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
def lines = []
project.artifacts.findAll { it.type == 'aar' }.each { artifact ->
    def dir = new File(out, "${artifact.groupId}__${artifact.artifactId}")
    if (!new File(dir, '.done').exists()) {
        dir.mkdirs()
        def zip = new ZipFile(artifact.file)
        zip.entries().each { e ->
            def f = new File(dir, e.name)
            if (e.directory) { f.mkdirs() } else {
                f.parentFile.mkdirs()
                f.withOutputStream { os -> os << zip.getInputStream(e) }
            }
        }
        zip.close()
        def classes = new File(dir, 'classes.jar')
        if (!classes.exists()) { new JarOutputStream(new FileOutputStream(classes)).close() }
        new File(dir, '.done').text = ''
    }
    artifact.file = new File(dir, 'classes.jar')
    artifact.artifactHandler = handler
    if (artifact.scope != 'test' && new File(dir, 'res').isDirectory()) {
        def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
        lines << "${pkg} ${dir.absolutePath}"
    }
}
new File(out, 'libraries.txt').text = lines.join('\n') + '\n'
