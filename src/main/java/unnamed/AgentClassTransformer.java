package unnamed;

import org.jacoco.core.instr.Instrumenter;
import org.jacoco.core.runtime.AgentOptions;
import org.jacoco.core.runtime.IRuntime;
import org.jacoco.core.runtime.WildcardMatcher;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.security.CodeSource;
import java.security.ProtectionDomain;

/**
 * Filters classes by loader and name and passes the matching ones to the
 * delegate transformer.
 */
public class AgentClassTransformer implements ClassFileTransformer {
    public final Instrumenter delegate;
    public final ct3 errorReporter;
    public final zs3 classDumper;
    public final WildcardMatcher includeFilter;
    public final WildcardMatcher excludeFilter;
    public final WildcardMatcher loaderFilter;
	public final boolean allowNullLoader;
    /**
     * Package of this class in '/' form. Classes under it are never transformed, so the agent does
     * not instrument its own code.
     */
    public static final String agentPackagePath;
    
    static {
    	final String agentClassName = AgentClassTransformer.class.getName();
    	// For example, "a.b.C" gives "a.b", stored as "a/b".
    	final String agentPackageName = agentClassName.substring(0, agentClassName.lastIndexOf('.'));
    	agentPackagePath = toInternalName(agentPackageName);
    }

    public AgentClassTransformer(final IRuntime runtime, AgentOptions properties, ct3 errorReporter) {
        this.delegate = new Instrumenter(runtime);
        this.errorReporter = errorReporter;
        // Include and exclude patterns are converted to '/' form to match the JVM's internal class
        // names. The loader filter keeps dots because it is matched against a loader's class name.
        this.includeFilter = new WildcardMatcher(toInternalName(properties.getIncludes()));
        this.excludeFilter = new WildcardMatcher(toInternalName(properties.getExcludes()));
        this.loaderFilter = new WildcardMatcher(properties.getExclClassloader());
        this.classDumper = new zs3(properties.getClassDumpDir());
        this.allowNullLoader = properties.getInclBootstrapClasses();
    }

    /**
     * Convert Java class names provided to path style using '/' separators
     * 
     * @param filter
     * @return transformed filter
     */
    public static String toInternalName(final String filter) {
        // For example, "org.foo.Bar" becomes "org/foo/Bar".
        return filter.replace('.', '/');
    }

    /**
     * Returns the transformed class bytes for a newly loaded class that passes
     * the code source and filter checks, or null otherwise.
     */
    @Override
    public byte[] transform(ClassLoader loader, String className,
            Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
            byte[] classfileBuffer) throws IllegalClassFormatException {

        // classBeingRedefined is null for newly created classes.
        if (classBeingRedefined != null) {
            // Returning null tells the JVM to keep the class bytes unchanged.
            return null;
        }

        // Classes from the bootstrap loader (null) skip this check. Classes from other loaders are
        // skipped unless they have a code source location.
        if (loader != null && !hasCodeSource(protectionDomain)) {
            return null;
        }

        if (shouldTransform(loader, className)) {
            try {
                // The bytes are dumped as received, before the delegate changes them.
                classDumper.a(className, classfileBuffer);
                return delegate.instrument(classfileBuffer, className);
            } catch (Exception e) {
                // Any failure is wrapped with its cause kept, reported, and rethrown. The JVM then
                // loads the class as if null had been returned.
                IllegalClassFormatException wrapped = new IllegalClassFormatException(e.getMessage());
                wrapped.initCause(e);
                errorReporter.a(wrapped);
                throw wrapped;
            }
        }

        return null;
    }

    /**
     * Check if the code source java.net.URL (location) of the class is non-null.
     * 
     * @param protectionDomain
     * @return true if protection domain has non-null code source location
     */
    public boolean hasCodeSource(final ProtectionDomain protectionDomain) {
        if (protectionDomain == null) {
            return false;
        }

        final CodeSource codeSource = protectionDomain.getCodeSource();
        if (codeSource == null) {
            return false;
        }

        return codeSource.getLocation() != null;
    }

    /**
     * Check if the class should be transformed. This checks the loader against
     * the loader filter and the class name against the agent package and the
     * include and exclude filters.
     * 
     * @param loader
     * @param className
     * @return true if the class is candidate for modification
     */
    public boolean shouldTransform(final ClassLoader loader, final String className) {
    	// The bootstrap loader is only considered when allowNullLoader is set.
    	if (loader == null) {
    		if (!allowNullLoader) {
	            return false;
    		}
    	} else {
	        if (loaderFilter.matches(loader.getClass().getName())) {
	            return false;
	        }
    	}
        
        if (className.startsWith(agentPackagePath)) {
            return false;
        }

        if (!includeFilter.matches(className)) {
            return false;
        }

        // Exclude takes precedence over include.
        if (excludeFilter.matches(className)) {
            return false;
        }

        return true;
    }
}
