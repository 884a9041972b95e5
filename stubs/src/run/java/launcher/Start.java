// Part of the start (stubs/start): starts every stand-in server class standin.*Server present (its static start()),
// then runs the device launcher under JUnitCore.
package launcher;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

public class Start {
    public static void main(String[] args) throws Exception {
        File dir = new File(Start.class.getResource("/standin").toURI());
        for (String name : dir.list()) {
            if (name.matches("[A-Za-z]+Server\\.class")) {
                String server = name.replace(".class", "");
                try {
                    Class.forName("standin." + server).getMethod("start").invoke(null);
                    System.out.println("started stand-in " + server);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    System.out.println("stand-in " + server + " not started: " + e.getCause());
                }
            }
        }
        Result result = new JUnitCore().run(DeviceLauncher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
