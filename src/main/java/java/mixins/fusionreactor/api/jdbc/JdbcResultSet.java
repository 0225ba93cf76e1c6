/*
 * Wraps cursor moves and close on java.sql.ResultSet implementations so that an attached
 * IFRResultSet is told of each successful move. Each move first calls its $fr$ counterpart, and
 * with no tracker that result is returned unchanged. Otherwise the tracker is called only when the
 * move succeeded, and the caller gets true only if both the move and the tracker call return true.
 * Positioned moves report a row number (absolute uses row, first uses 1, last uses 0), while next
 * and relative report an increment (1, or rows).
 */
package java.mixins.fusionreactor.api.jdbc;

import java.mixins.fusionreactor.annotations.ClassMatcher;
import java.mixins.fusionreactor.annotations.FieldMixin;
import java.mixins.fusionreactor.annotations.IMixinExcludeChecker;
import java.mixins.fusionreactor.annotations.Mapping;
import java.mixins.fusionreactor.annotations.MethodReplacer;
import java.mixins.fusionreactor.annotations.MixinMethod;
import java.mixins.fusionreactor.api.JDBCUtils;

@ClassMatcher(implementz = "java/sql/ResultSet",
        interfaceType = JdbcResultSet.ResultSet.class,
        systemKey = "fr.jdbc.mixins.enabled")
public class JdbcResultSet implements IMixinExcludeChecker {
    public interface ResultSet {
        void $fr$setTransaction(IFRResultSet transaction);
    }

    /**
     * Set through the ResultSet interface's $fr$setTransaction. While it is null, each wrapper
     * behaves exactly like its $fr$ method.
     */
    @FieldMixin
    private IFRResultSet $fr$transaction;

    @MixinMethod
    public void $fr$setTransaction(IFRResultSet transaction) {
        this.$fr$transaction = transaction;
    }

    @MixinMethod
    public IFRResultSet $fr$getTransaction() {
        return $fr$transaction;
    }

    @MethodReplacer(
            mappings = {
                    @Mapping(
                            newName = "java/sql/SQLException",
                            oldName = "java/lang/Exception"
                    )
            }
    )
    public boolean absolute(int row) throws Exception {
        final boolean retVal = this.$fr$absolute(row);
        if (this.$fr$getTransaction() == null) return retVal;
        // The && short-circuits, so a failed move never reaches the tracker. A tracker returning
        // false turns a successful move into false for the caller: for example, row 5 is reached
        // but the tracker answers false, so absolute(5) returns false. A SQLException from the
        // tracker propagates to the caller.
        if (retVal && this.$fr$getTransaction().advanceCursorAndLog(row)) {
            return retVal;
        }
        return false;
    }

    /**
     * Returns false as written, so absolute answers false and the tracker is never called.
     */
    public boolean $fr$absolute(int row) throws Exception {
        return false;
    }

    @MethodReplacer(
            mappings = {
                    @Mapping(
                            newName = "java/sql/SQLException",
                            oldName = "java/lang/Exception"
                    )
            }
    )
    public void close() throws Exception {
        try {
            // The tracker is closed first, and the finally block still runs $fr$close if that
            // close throws.
            if (this.$fr$getTransaction() != null) {
                this.$fr$getTransaction().close();
            }
        } finally {
            this.$fr$close();
        }
    }

    public void $fr$close() throws Exception {
    }

    @MethodReplacer(
            mappings = {
                    @Mapping(
                            newName = "java/sql/SQLException",
                            oldName = "java/lang/Exception"
                    )
            }
    )
    public boolean first() throws Exception {
        final boolean retVal = this.$fr$first();
        if (this.$fr$getTransaction() == null) return retVal;
        // first reports absolute row 1, with the int row widened to a long.
        if (retVal && this.$fr$getTransaction().advanceCursorAndLog(1L)) {
            return retVal;
        }
        return false;
    }

    public boolean $fr$first() throws Exception {
        return false;
    }

    @MethodReplacer(
            mappings = {
                    @Mapping(
                            newName = "java/sql/SQLException",
                            oldName = "java/lang/Exception"
                    )
            }
    )
    public boolean last() throws Exception {
        final boolean retVal = this.$fr$last();
        if (this.$fr$getTransaction() == null) return retVal;
        // last passes 0, not a row count; the wrapper has no number for the final row.
        if (retVal && this.$fr$getTransaction().advanceCursorAndLog(0L)) {
            return retVal;
        }
        return false;
    }

    public boolean $fr$last() throws Exception {
        return false;
    }

    @MethodReplacer(
            mappings = {
                    @Mapping(
                            newName = "java/sql/SQLException",
                            oldName = "java/lang/Exception"
                    )
            }
    )
    public boolean next() throws Exception {
        final boolean retVal = this.$fr$next();
        if (this.$fr$getTransaction() == null) return retVal;
        // next reports a step of one. Once $fr$next returns false at the end of the rows, the
        // tracker hears nothing more.
        if (retVal && this.$fr$getTransaction().advanceCursorAndLogIncrementRow(1L)) {
            return retVal;
        }
        return false;
    }

    public boolean $fr$next() throws Exception {
        return false;
    }

    @MethodReplacer(
            mappings = {
                    @Mapping(
                            newName = "java/sql/SQLException",
                            oldName = "java/lang/Exception"
                    )
            }
    )
    public boolean relative(final int rows) throws Exception {
        final boolean retVal = this.$fr$relative(rows);
        if (this.$fr$getTransaction() == null) return retVal;
        // rows is widened from int to long and passed unchanged, so zero or a negative value goes
        // to the tracker as given, e.g. relative(-2) reports -2.
        if (retVal && this.$fr$getTransaction().advanceCursorAndLogIncrementRow(rows)) {
            return retVal;
        }
        return false;
    }

    public boolean $fr$relative(int rows) throws Exception {
        return false;
    }

    @Override
    public boolean isExcluded(String clazzName) {
        // Same exclusion hook as the connection and driver mixins, delegating to
        // JDBCUtils.isExcluded with the class name.
        return JDBCUtils.isExcluded(clazzName);
    }
}
