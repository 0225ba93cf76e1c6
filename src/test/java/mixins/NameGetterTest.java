/*
 * Checks that a NamedItem can be cast to NameGetter and that $fr$getName returns the name it was
 * built with.
 */
package mixins;

import static org.junit.Assert.assertEquals;

import java.mixins.fusionreactor.api.NameGetter;

import org.junit.Test;

import com.intergral.test.NamedItem;

public class NameGetterTest {
    @Test
    public void nameGetterReadsTheNamedItemsField() {
        Object item = new NamedItem("widget");
        assertEquals("widget", ((NameGetter) item).$fr$getName());
    }
}
