import java.io.FileInputStream;
import java.io.InputStream;

import jp.sf.tatooine.gtx.GtxContext;
import jp.sf.tatooine.gtx.GtxParser;

/**
 * Renders the template named by the first argument, with each following name=value argument as a
 * variable, to standard output.
 */
public class Render {

    public static void main(String[] args) throws Exception {
        GtxContext context = new GtxContext();
        for (int i = 1; i < args.length; i++) {
            // Argument 0 is the template path, so variables start at 1; limit 2 keeps later '=' in
            // the value: "a=b=c" sets a to "b=c".
            String[] pair = args[i].split("=", 2);
            context.put(pair[0], pair[1]);
        }
        GtxParser parser = new GtxParser();
        try (InputStream in = new FileInputStream(args[0])) {
            parser.parse(in, context);
        }
        parser.print(System.out);
        System.out.println();
    }
}
