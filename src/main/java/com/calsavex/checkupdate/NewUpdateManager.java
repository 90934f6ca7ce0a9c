package com.calsavex.checkupdate;

/**
 * 新版本检查：与UpdateManager共用同一版本服务地址和环境（server、v）
 */
public class NewUpdateManager extends UpdateManager {
}
