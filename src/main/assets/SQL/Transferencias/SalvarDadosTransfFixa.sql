INSERT OR REPLACE INTO transf_fixa (idtransf, data, valor, path_photo, dia_venc, obs, excluido_mes, contabilizada, idganhode,
                                    idganhopara, id_desp_encargos)
VALUES (:idtransf, :data, :valor, :path_photo, :dia_venc, :obs, :excluido_mes, :contabilizada, :idganhode,
        :idganhopara, nullif(:id_desp_encargos, ''))
