package com.talririo.service;
import com.talririo.service.downloadClient;
interface downloadService {
	void registerCallback(downloadClient client);
	void unRegisterCallback();
	void setPath(String path);
	void download(String path, int index);
}
