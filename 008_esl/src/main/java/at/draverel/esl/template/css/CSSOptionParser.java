/*
 * Parses a CSS file into CSSOptionRule objects. The file is read with a CSS1 SAC parser into a
 * stylesheet object model. Each style rule is wrapped together with its computed priority, and all
 * other rule kinds are skipped. The reader is closed in a finally block whether or not parsing
 * succeeds.
 */
package at.draverel.esl.template.css;

import at.draverel.toolkit.StreamUtils;

import com.steadystate.css.dom.CSSStyleRuleImpl;
import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS1;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;

public class CSSOptionParser {

    private final CSSOMParser parser;

    public CSSOptionParser() {
        // Built once and reused by every parse call on this instance.
        this.parser = new CSSOMParser(new SACParserCSS1());
    }

    public List<CSSOptionRule> parse(final String cssFilename) throws FileNotFoundException, IOException {
        List<CSSOptionRule> rules = new ArrayList<>();
        FileReader fileReader = null;
        try {
            fileReader = new FileReader(cssFilename);
            // No media list and no parent rule are given for the stylesheet.
            CSSStyleSheet stylesheet = parser.parseStyleSheet(new InputSource(fileReader), null, null);
            CSSRuleList ruleList = stylesheet.getCssRules();
            for (int i = 0; i < ruleList.getLength(); i++) {
                CSSRule rule = ruleList.item(i);
                // Non-style rules such as imports or media blocks are dropped.
                if (rule instanceof CSSStyleRuleImpl) {
                    CSSStyleRuleImpl styleRule = (CSSStyleRuleImpl) rule;
                    rules.add(new CSSOptionRule(styleRule));
                }
            }
        } finally {
            StreamUtils.close(fileReader);
        }
        return rules;
    }
}
