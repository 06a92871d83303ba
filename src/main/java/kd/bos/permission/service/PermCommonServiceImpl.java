/*
 * The permission service that PermCommonServiceFactory registers under "PermCommonService". It
 * keeps the interface's default hooks.
 */
package kd.bos.permission.service;

import kd.bos.permission.common.service.PermCommonService;

public class PermCommonServiceImpl implements PermCommonService {
}
