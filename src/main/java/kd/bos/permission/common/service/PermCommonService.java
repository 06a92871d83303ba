/*
 * Declares optional permission hooks: entry permission items per user, handover rewriting of
 * filter conditions, and custom compare types on a filter grid. Every method has a no-op default,
 * so an implementation overrides only what it needs.
 */
package kd.bos.permission.common.service;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.GetFilterFieldsParameter;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.control.FilterGrid;
import kd.sdk.annotation.SdkInternal;

/**
 * 权限中心通用接口类
 */
@SdkInternal
public interface PermCommonService {

    /**
     * 获取用户的分录权限项String集合
     */
    default Map<String, Set<String>> getUserAppEntPermItemStrSet(Long userId, boolean isSingleBizRole) {
        // Returns an empty map by default, so callers see no entry permission items unless the
        // method is overridden.
        return new HashMap<>(0);
    }

    /**
     * 人员交接替换过滤条件
     *
     * @param fc       过滤条件
     * @param ruleSave 是否保存规则
     */
    default FilterCondition replaceUserHandOver(Long userId, FilterCondition fc, boolean ruleSave) {
        // Returns the given condition unchanged by default, including null.
        return fc;
    }

    /**
     * 添加自定义比较符
     */
    default void addCustomCompareType(FilterGrid filterGrid, GetFilterFieldsParameter filterFieldsParameter) {
    }
}
