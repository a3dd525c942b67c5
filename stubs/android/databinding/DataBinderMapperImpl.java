// Stand-in for data binding's generated app-level mapper that DataBindingUtil loads: merges the project's mapper and its dependencies.
package android.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.renmeza.earphonesetup.DataBinderMapperImpl());
    }
}
