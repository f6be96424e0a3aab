INSERT INTO sonhos (descricao, meta, expec, si, icon_id, color, motivacao, realizado, data_realizado, data_cadastro, sync, document_id,
                    profile_id)
VALUES (:descricao, :meta, :expec, :si, :icon_id, :color, :motivacao, :realizado, :data_realizado, :data_cadastro, :sync, :document_id,
        :profile_id)
