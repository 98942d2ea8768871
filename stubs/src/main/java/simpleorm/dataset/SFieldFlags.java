// Stand-in for SimpleORM's field flags (that library is not on Maven Central).
package simpleorm.dataset;

public enum SFieldFlags {
    SPRIMARY_KEY, SMANDATORY, SDESCRIPTIVE
}
