// Stand-in for the app-level mapper the data-binding compiler generates: DataBindingUtil loads it and it hands over to the app's own mapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.brilalor.pigeon.DataBinderMapperImpl());
    }
}
