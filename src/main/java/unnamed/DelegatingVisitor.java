/*
 * Forwards each method-body visit event to an optional delegate visitor, and does nothing when the
 * delegate is null. The constructor accepts only two api levels. Callbacks for code annotations
 * and parameters throw RuntimeException at the lower level, whether a delegate exists or not.
 * visitMethodInsn and visitMethodInsnWithInterface hand calls to each other depending on api, so a
 * subclass overriding either form still sees method instructions.
 */
package unnamed;

public abstract class DelegatingVisitor {
    protected final int api;
    
    /**
     * Not final, so the delegate can be swapped after construction. While it is null, void events
     * are dropped and annotation visits return null.
     */
    protected DelegatingVisitor delegate;
    
    public DelegatingVisitor(int api) {
        // Starts with no delegate; events reach only overrides in subclasses until one is
        // assigned.
        this(api, null);
    }
    
    public DelegatingVisitor(int api, DelegatingVisitor delegate) {
        // supported API levels: 4 << 16 and 5 << 16
        if (api != 262144 && api != 327680) {
            throw new IllegalArgumentException();
        }
        this.api = api;
        this.delegate = delegate;
    }
    
    /**
     * Varargs labels arrive as an array and are passed on as that same array.
     */
    public void visitTableSwitchInsn(int min, int max, Label dflt, Label... labels) {
        if (delegate != null) {
            delegate.visitTableSwitchInsn(min, max, dflt, labels);
        }
    }
    
    public AnnotationVisitor visitTryCatchAnnotation(int typeRef, TypePath typePath, String descriptor, boolean visible) {
        // The api gate runs before the delegate check, so a lower-level visitor fails here even
        // without a delegate.
        if (api < 327680) {
            throw new RuntimeException();
        }
        if (delegate != null) {
            return delegate.visitTryCatchAnnotation(typeRef, typePath, descriptor, visible);
        }
        // A null return tells the caller there is nothing to visit the annotation with, so callers
        // must handle null.
        return null;
    }
    
    public void visitTryCatchBlock(Label start, Label end, Label handler, String type) {
        if (delegate != null) {
            delegate.visitTryCatchBlock(start, end, handler, type);
        }
    }
    
    public AnnotationVisitor visitTypeAnnotation(int typeRef, TypePath typePath, String descriptor, boolean visible) {
        if (api < 327680) {
            throw new RuntimeException();
        }
        if (delegate != null) {
            return delegate.visitTypeAnnotation(typeRef, typePath, descriptor, visible);
        }
        return null;
    }
    
    public void visitTypeInsn(int opcode, String type) {
        if (delegate != null) {
            delegate.visitTypeInsn(opcode, type);
        }
    }
    
    public void visitVarInsn(int opcode, int var) {
        if (delegate != null) {
            delegate.visitVarInsn(opcode, var);
        }
    }
    
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        if (delegate != null) {
            return delegate.visitAnnotation(descriptor, visible);
        }
        return null;
    }
    
    public AnnotationVisitor visitAnnotationDefault() {
        if (delegate != null) {
            return delegate.visitAnnotationDefault();
        }
        return null;
    }
    
    public void visitAttribute(Attribute attribute) {
        if (delegate != null) {
            delegate.visitAttribute(attribute);
        }
    }
    
    public void visitCode() {
        if (delegate != null) {
            delegate.visitCode();
        }
    }
    
    public void visitEnd() {
        if (delegate != null) {
            delegate.visitEnd();
        }
    }
    
    public void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
        if (delegate != null) {
            delegate.visitFieldInsn(opcode, owner, name, descriptor);
        }
    }
    
    public void visitFrameData(int type, int numLocal, Object[] local, int numStack, Object[] stack) {
        if (delegate != null) {
            delegate.visitFrameData(type, numLocal, local, numStack, stack);
        }
    }
    
    public void visitIincInsn(int var, int increment) {
        if (delegate != null) {
            delegate.visitIincInsn(var, increment);
        }
    }
    
    public void visitInsn(int opcode) {
        if (delegate != null) {
            delegate.visitInsn(opcode);
        }
    }
    
    public AnnotationVisitor visitInsnAnnotation(int typeRef, TypePath typePath, String descriptor, boolean visible) {
        // Same gate as the other annotation callbacks: at the lower level this throws before the
        // delegate is consulted.
        if (api < 327680) {
            throw new RuntimeException();
        }
        if (delegate != null) {
            return delegate.visitInsnAnnotation(typeRef, typePath, descriptor, visible);
        }
        return null;
    }
    
    public void visitIntInsn(int opcode, int operand) {
        if (delegate != null) {
            delegate.visitIntInsn(opcode, operand);
        }
    }
    
    public void visitInvokeDynamicInsn(String name, String descriptor, Handle bootstrapMethod, Object... bootstrapArgs) {
        if (delegate != null) {
            delegate.visitInvokeDynamicInsn(name, descriptor, bootstrapMethod, bootstrapArgs);
        }
    }
    
    public void visitJumpInsn(int opcode, Label label) {
        if (delegate != null) {
            delegate.visitJumpInsn(opcode, label);
        }
    }
    
    public void visitLabel(Label label) {
        if (delegate != null) {
            delegate.visitLabel(label);
        }
    }
    
    public void visitLdcInsn(Object value) {
        if (delegate != null) {
            delegate.visitLdcInsn(value);
        }
    }
    
    public void visitLineNumber(int line, Label start) {
        if (delegate != null) {
            delegate.visitLineNumber(line, start);
        }
    }
    
    public void visitLocalVariable(String name, String descriptor, String signature, Label start, Label end, int index) {
        if (delegate != null) {
            delegate.visitLocalVariable(name, descriptor, signature, start, end, index);
        }
    }
    
    public AnnotationVisitor visitLocalVariableWithIndices(int typeRef, TypePath typePath, Label[] starts, Label[] ends, int[] indices, String descriptor, boolean visible) {
        // Gated like the other annotation callbacks. The parallel starts, ends and indices arrays
        // go to the delegate unchanged.
        if (api < 327680) {
            throw new RuntimeException();
        }
        if (delegate != null) {
            return delegate.visitLocalVariableWithIndices(typeRef, typePath, starts, ends, indices, descriptor, visible);
        }
        return null;
    }
    
    public void visitLookupSwitchInsn(Label dflt, int[] keys, Label[] labels) {
        if (delegate != null) {
            delegate.visitLookupSwitchInsn(dflt, keys, labels);
        }
    }
    
    public void visitMaxs(int maxStack, int maxLocals) {
        if (delegate != null) {
            delegate.visitMaxs(maxStack, maxLocals);
        }
    }
    
    @Deprecated
    public void visitMethodInsn(int opcode, String owner, String name, String descriptor) {
        // At the higher level, the four-argument form becomes the five-argument form with
        // isInterface derived from the opcode. A subclass at that level therefore needs to
        // override only visitMethodInsnWithInterface, and the delegate receives the five-argument
        // call.
        if (api >= 327680) {
            // 185 = INVOKEINTERFACE
            boolean isInterface = opcode == 185;
            visitMethodInsnWithInterface(opcode, owner, name, descriptor, isInterface);
            return;
        }
        if (delegate != null) {
            delegate.visitMethodInsn(opcode, owner, name, descriptor);
        }
    }
    
    public void visitMethodInsnWithInterface(int opcode, String owner, String name, String descriptor, boolean isInterface) {
        if (api < 327680) {
            // At the lower level, the five-argument call is accepted only when isInterface agrees
            // with opcode 185. For example, opcode 185 with isInterface false throws, and so does
            // any other opcode with isInterface true.
            if (isInterface != (opcode == 185)) {
                throw new IllegalArgumentException("INVOKESPECIAL/STATIC on interfaces require ASM 5");
            }
            // The lower-level four-argument form forwards straight to the delegate, and the
            // higher-level five-argument form does too, so the two methods never call each other
            // in a loop.
            visitMethodInsn(opcode, owner, name, descriptor);
            return;
        }
        if (delegate != null) {
            delegate.visitMethodInsnWithInterface(opcode, owner, name, descriptor, isInterface);
        }
    }
    
    public void visitMultiANewArray(String descriptor, int dimensions) {
        if (delegate != null) {
            delegate.visitMultiANewArray(descriptor, dimensions);
        }
    }
    
    public void visitParameter(String name, int access) {
        // visitParameter is gated by api, but visitParameterAnnotation below is not, so it
        // forwards at either level.
        if (api < 327680) {
            throw new RuntimeException();
        }
        if (delegate != null) {
            delegate.visitParameter(name, access);
        }
    }
    
    public AnnotationVisitor visitParameterAnnotation(int parameter, String descriptor, boolean visible) {
        if (delegate != null) {
            return delegate.visitParameterAnnotation(parameter, descriptor, visible);
        }
        return null;
    }
}
