/*
 * Tests reading build info from an XML resource at info/info.xml. The first case reads the test
 * classpath copy and expects version 1.1.0, build 1. Then two jars are written to a temporary
 * folder: one holding an info.xml whose build is 77, and one without the resource, which must
 * raise FileNotFoundException.
 */
package at.draverel.toolkit.info;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The version of this build comes from /info/info.xml, on the classpath and in a jar; a jar
 * without it is refused.
 */
public class InfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testVersion() throws Exception {
        // The values expected here come from the info.xml on the test classpath.
        Info info = Info.load(Info.class);
        Assert.assertEquals("1.1.0", info.getVersion().getVersionString());
        Assert.assertEquals(1, info.getVersion().getBuild());

        File jar = folder.newFile("build.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("info/info.xml"));
            // The build number is embedded in "$Rev: 77 $", and the next assertion expects 77 from
            // it. "&gt;=" is the XML escape for ">=".
            out.write("<info version=\"2.1.3\" build=\"$Rev: 77 $\" required-version=\"&gt;=2.0.0\"/>".getBytes("UTF-8"));
        }
        Assert.assertEquals(77, Info.loadFromExternalJar(jar.getPath()).getVersion().getBuild());

        File empty = folder.newFile("empty.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(empty))) {
            // The jar holds only an unrelated entry, so loading must fail because info/info.xml is
            // missing, not because the jar is empty or broken.
            out.putNextEntry(new ZipEntry("a.txt"));
        }
        try {
            Info.loadFromExternalJar(empty.getPath());
            // Reached only if no exception was thrown; an exception of another type also fails the
            // test.
            Assert.fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
