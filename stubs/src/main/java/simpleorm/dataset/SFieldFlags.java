package simpleorm.dataset;

/** Stand-in for SimpleORM's field flags (that library is not on Maven Central). */
public enum SFieldFlags {
    SPRIMARY_KEY, SMANDATORY, SDESCRIPTIVE
}
