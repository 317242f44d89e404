/*
 * Base for a Tasker action input whose fields are public getter and setter pairs marked with
 * TaskerInput. Reflection turns each annotated getter into a TaskerDynamicInputMethod, sorted by
 * Order; getters marked as a category or screen return nested inputs, and getFlatInputMethods
 * replaces them with their own fields, depth first. Every nested input points at one root, whose
 * cached separator field value is used by all fields when a single text value is split into a
 * String[]. setTaskerIntent must be called after JSON parsing, because the plugin, root and
 * separator cache are transient and every reflective walk needs the plugin's context.
 */
package com.fenvolia.common.tasker.dynamic;

import android.content.Context;

import com.fenvolia.common.Util;
import com.fenvolia.common.UtilList;
import com.fenvolia.common.action.Func2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class TaskerDynamicInput {
    /**
     * Used when neither a separator field value nor its default resource is available.
     */
    public static final String DEFAULT_SEPARATOR = ",";
    /**
     * Root of the nested input tree; never null after setRoot, which falls back to this.
     * Transient, like the two fields below, so Gson neither writes nor reads them.
     */
    private transient TaskerDynamicInput root;
    private transient IntentTaskerActionPluginDynamic taskerIntent;
    /**
     * Cached separator; null means not looked up yet. Cleared by resetSeparator.
     */
    private transient String separatorFromInput;

    public static boolean isGroup(TaskerInput taskerInput) {
        return taskerInput.IsCategory() || taskerInput.IsScreen();
    }

    /**
     * Null when the array is null, empty, or its first element equals the null sentinel: {"a"} is
     * not null, {} is.
     */
    public static boolean isNull(String[] taskerInputValue) {
        return taskerInputValue == null ?
                true :
                taskerInputValue.length == 0 ?
                        true :
                        TaskerInput.NULL_VALUE_TASKER_INPUT.equals(taskerInputValue[0]);
    }

    public static boolean isNull(String taskerInputValue) {
        return TaskerInput.NULL_VALUE_TASKER_INPUT.equals(taskerInputValue);
    }


    public static boolean isNull(int taskerInputValue) {
        return TaskerInput.NULL_VALUE_TASKER_INPUT_INT == taskerInputValue;
    }

    public static boolean isNotNull(String[] taskerInputValue) {
        return !isNull(taskerInputValue);
    }

    public static boolean isNotNull(String taskerInputValue) {
        return !isNull(taskerInputValue);
    }

    public static boolean isNotNull(int taskerInputValue) {
        return !isNull(taskerInputValue);
    }

    protected static Integer getColor(String colorString) {
        return Util.parseColor(colorString);
    }

    /**
     * Makes the next getSeparatorFromInput call read the separator field again, as needed after
     * its value changed.
     */
    public void resetSeparator() {
        separatorFromInput = null;
    }

    /**
     * Finds the first flat field of the root flagged IsSeparator and takes its value if set, else
     * its DefaultValue resource string, else DEFAULT_SEPARATOR; with no separator field at all the
     * result is ",".
     */
    public String getSeparatorFromInput() {
        if (separatorFromInput != null) {
            return separatorFromInput;
        }
        try {
            Context context = getTaskerIntent().getContext();
            TaskerDynamicInputMethod separatorInputMethod = UtilList.first(context, root.getFlatInputMethods(), new Func2<TaskerDynamicInputMethod, Boolean>() {
                @Override
                public Boolean call(TaskerDynamicInputMethod taskerDynamicInputMethod) throws Exception {
                    return taskerDynamicInputMethod.getTaskerInput().IsSeparator();
                }
            });
            if (separatorInputMethod != null) {
                // Read through the getter of a field in the root's tree, so all nested inputs
                // share the root's separator.
                separatorFromInput = (String) separatorInputMethod.getValue();
                if (separatorFromInput == null) {
                    int separatorDefault = separatorInputMethod.getTaskerInput().DefaultValue();
                    if (TaskerDynamicInput.isNotNull(separatorDefault))
                        separatorFromInput = context.getString(separatorDefault);
                }

            }

            if (separatorFromInput == null)
                separatorFromInput = DEFAULT_SEPARATOR;
        } catch (Exception e) {
            e.printStackTrace();
            Util.notifyException(taskerIntent.getContext(), e);

        }
        return separatorFromInput;
    }

    /**
     * A null root makes this input its own root, as for a top-level input.
     */
    public void setRoot(TaskerDynamicInput root) {
        this.root = root == null ?
                this :
                root;
    }

    /**
     * Sets the plugin on this input and on every group-field input below it, all pointing to one
     * root.
     */
    public void setTaskerIntent(IntentTaskerActionPluginDynamic taskerIntentCurrent, TaskerDynamicInput root) {
        this.taskerIntent = taskerIntentCurrent;
        setRoot(root);
        // this.root, not root: with a null root this input is the root of its nested groups too.
        setTaskerIntentNested(taskerIntentCurrent, this, this.root);
    }

    /**
     * Walks only the group fields of taskerInput; their getters must return a non-null nested
     * input, since it is dereferenced here.
     */
    private static void setTaskerIntentNested(final IntentTaskerActionPluginDynamic taskerIntentCurrent, TaskerDynamicInput taskerInput, final TaskerDynamicInput root) {
        ArrayList<TaskerDynamicInputMethod> categoryMethods = UtilList.where(taskerIntentCurrent.getContext(), taskerInput.getInputMethods(taskerIntentCurrent.getContext()), new Func2<TaskerDynamicInputMethod, Boolean>() {
            @Override
            public Boolean call(TaskerDynamicInputMethod taskerDynamicInputMethod) throws Exception {
                return isGroup(taskerDynamicInputMethod.getTaskerInput());
            }
        });
        for (TaskerDynamicInputMethod categoryMethod : categoryMethods) {
            TaskerDynamicInput taskerInputNested = (TaskerDynamicInput) categoryMethod.getValue();
            taskerInputNested.setTaskerIntent(taskerIntentCurrent, root);
            setTaskerIntentNested(taskerIntentCurrent, taskerInputNested, root);
        }
    }

    /**
     * The root given here may be null; setRoot then picks this.
     */
    public TaskerDynamicInput(IntentTaskerActionPluginDynamic taskerIntent, TaskerDynamicInput taskerInputRoot) {
        super();
        this.taskerIntent = taskerIntent;
        setRoot(taskerInputRoot);
    }

    public IntentTaskerActionPluginDynamic getTaskerIntent() {
        return taskerIntent;
    }



    /**
     * Collects every public method, inherited ones included, that carries TaskerInput, and wraps
     * each with its setter. The plugin must already be set, because each wrapper takes the
     * plugin's context.
     */
    public ArrayList<TaskerDynamicInputMethod> getInputMethods(Context context) {
        ArrayList<TaskerDynamicInputMethod> ret = new ArrayList<TaskerDynamicInputMethod>();
        Method[] methods = getClass().getMethods();
        for (Method method : methods) {
            TaskerInput taskerInput = method.getAnnotation(TaskerInput.class);
            if (taskerInput != null) {
                ret.add(new TaskerDynamicInputMethod(getTaskerIntent().getContext(), method, taskerInput));
            } else {
                Annotation[] annotations = method.getAnnotations();
                Util.getCsvFromArrayListObject(annotations, ",", new Func2<Annotation, String>() {
                    @Override
                    public String call(Annotation annotation) throws Exception {
                        return annotation.getClass().toString();

                    }
                });
            }
        }
        // Ascending Order; Collections.sort is stable, so equal Orders keep the order in which
        // getMethods returned them.
        Collections.sort(ret, new Comparator<TaskerDynamicInputMethod>() {
            @Override
            public int compare(TaskerDynamicInputMethod lhs, TaskerDynamicInputMethod rhs) {
                return Integer.valueOf(lhs.getTaskerInput().Order()).compareTo(rhs.getTaskerInput().Order());
            }
        });
        return ret;
    }



    public ArrayList<TaskerDynamicInputMethod> getFlatInputMethods() {
        return getFlatInputMethods(this);
    }

    /**
     * Depth first: fields A (Order 1), group G (Order 2) holding B and C, and D (Order 3) give A,
     * B, C, D; group fields themselves never appear.
     */
    public static ArrayList<TaskerDynamicInputMethod> getFlatInputMethods(TaskerDynamicInput taskerInput) {
        ArrayList<TaskerDynamicInputMethod> ret = new ArrayList<TaskerDynamicInputMethod>();
        for (TaskerDynamicInputMethod inputMethod : taskerInput.getInputMethods(taskerInput.getTaskerIntent().getContext())) {
            boolean isGroup = isGroup(inputMethod.getTaskerInput());
            if (isGroup)
                ret.addAll(getFlatInputMethods((TaskerDynamicInput) inputMethod.getValue()));
            else
                ret.add(inputMethod);
        }
        return ret;
    }

    /**
     * Only String[] fields holding exactly one element are touched: that element goes to
     * Util.getArrayFromCsv with the field's separator and the result is written back through the
     * setter. Null, empty and longer arrays stay as they are.
     */
    public void convertEligibleFieldsToArrays() {
        ArrayList<TaskerDynamicInputMethod> flatMethods = getFlatInputMethods();
        for (TaskerDynamicInputMethod flatMethod : flatMethods) {
            Class<?> type = flatMethod.getType();
            if (type.equals(String[].class)) {
                String[] array = (String[]) flatMethod.getValue();
                if (array != null && array.length == 1) {
                    String fromVariable = array[0];
                    array = Util.getArrayFromCsv(fromVariable, flatMethod.getSeparator());
                    flatMethod.setValue(array);
                }

            }
        }
    }

    /**
     * Inner class: getValue and setValue call the getter and setter on the enclosing input, so a
     * wrapper only works with the object that created it.
     */
    public class TaskerDynamicInputMethod {
        private Context context;
        private Method getMethod;
        private TaskerInput taskerInput;
        private Method setMethod;

        private Method getGetMethod() {
            return getMethod;
        }

        /**
         * Any reflection failure is reported and read as null.
         */
        public Object getValue() {
            try {
                return getGetMethod().invoke(TaskerDynamicInput.this);
            } catch (Exception e) {
                Util.notifyException(taskerIntent.getContext(), e);
                return null;
            }
        }

        public void setValue(Object value) {
            try {
                getSetMethod().invoke(TaskerDynamicInput.this, value);
            } catch (Exception e) {
                Util.notifyException(taskerIntent.getContext(), e);
            }
        }

        private Method getSetMethod() {
            return setMethod;
        }

        public TaskerInput getTaskerInput() {
            return taskerInput;
        }

        /**
         * Getter name minus a leading get, for example getName gives Name; used as the key for
         * default values.
         */
        public String getKey() {
            return getGetMethod().getName().replaceFirst("^get", "");
        }

        public Class<?> getType() {
            return getGetMethod().getReturnType();
        }

        public TaskerDynamicInputMethod(Context context, Method method, TaskerInput taskerInput) {
            super();
            this.context = context;
            this.getMethod = method;
            this.taskerInput = taskerInput;
            try {
                // The setter is found by name and by the getter's return type, so getName()
                // returning String needs a public setName(String); if none exists, setMethod stays
                // null and the failure is reported.
                setMethod = TaskerDynamicInput.this.getClass().getMethod(method.getName().replaceFirst("^get", "set"), method.getReturnType());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Util.notifyException(taskerIntent.getContext(), e);
            }
        }

        /**
         * Every field uses the root's separator, whichever nested input it belongs to.
         */
        public String getSeparator() {
            return root.getSeparatorFromInput();
        }
    }

}
